/*
 * Defines the OBD measurement units as integer ids counted up from a base of 0 and turns each id
 * into the text shown after a value. Ids 1 to 18 are real units. The base and the end marker only
 * bound the range and have no text of their own.
 */
package com.CydaLin;

public class OBDUnitFactory {
	
	//PLEASE KEEP THIS LIST IN SYNC WITH  public static final String GetUnitString(int Unit).
	
	public static final int OBD_UNIT_FIRST = 0;
	/**
	 * Ids start at OBD_UNIT_FIRST + 1, so 0 is never a valid unit; a new unit needs the next
	 * offset and a matching case below.
	 */
	public static final int OBD_UNIT_NO_UNIT = OBD_UNIT_FIRST + 1; 
	public static final int OBD_UNIT_TIMES = OBD_UNIT_FIRST + 2;
	public static final int OBD_UNIT_PERCENT = OBD_UNIT_FIRST + 3;
	public static final int OBD_UNIT_TEMP_CENTIGRADE = OBD_UNIT_FIRST + 4;
	public static final int OBD_UNIT_PRES_K_PASCAL = OBD_UNIT_FIRST + 5; //1000 pascal
	public static final int OBD_UNIT_PRES_PASCAL = OBD_UNIT_FIRST + 6; 
	public static final int OBD_UNIT_RPM = OBD_UNIT_FIRST + 7;
	public static final int OBD_UNIT_SPEED_KPH = OBD_UNIT_FIRST + 8;
	public static final int OBD_UNIT_KM = OBD_UNIT_FIRST + 9;
	public static final int OBD_UNIT_L_per_H = OBD_UNIT_FIRST + 10;
	public static final int OBD_UNIT_L_per_100K = OBD_UNIT_FIRST + 11;
	public static final int OBD_UNIT_NM = OBD_UNIT_FIRST + 12; //Newton Meter
	public static final int OBD_UNIT_ANG_DEG = OBD_UNIT_FIRST + 13;  
	public static final int OBD_UNIT_VOLT = OBD_UNIT_FIRST + 14;
	public static final int OBD_UNIT_mAMPERE = OBD_UNIT_FIRST + 15;
	public static final int OBD_UNIT_SECONDS = OBD_UNIT_FIRST + 16;
	public static final int OBD_UNIT_MINUTES = OBD_UNIT_FIRST + 17;
	public static final int OBD_UNIT_FLOW_GR_per_S = OBD_UNIT_FIRST + 18;
	/**
	 * This is 19, one past the last real id, so it works as an exclusive upper bound in a range
	 * check.
	 */
	public static final int OBD_UNIT_LAST = OBD_UNIT_FLOW_GR_per_S + 1;
		
	public static final String GetUnitString(int Unit)
	{
		String UnitString = null;
		switch (Unit)
		{
		// "No unit" gives null rather than an empty string, so callers must check for null before
		// appending the text.
		case OBD_UNIT_NO_UNIT: UnitString = null; break;
		case OBD_UNIT_TIMES: UnitString = "times"; break;
		case OBD_UNIT_PERCENT: UnitString = "%"; break;
		case OBD_UNIT_TEMP_CENTIGRADE: UnitString = "\u00b0 C"; break;
		case OBD_UNIT_PRES_K_PASCAL: UnitString = "kPa"; break;
		case OBD_UNIT_PRES_PASCAL: UnitString = "Pa"; break;
		case OBD_UNIT_RPM: UnitString = "rpm"; break;
		case OBD_UNIT_SPEED_KPH: UnitString = "km/h"; break;
		case OBD_UNIT_KM: UnitString = "km"; break;
		case OBD_UNIT_L_per_H: UnitString = "L/h"; break;
		case OBD_UNIT_L_per_100K: UnitString = "L/100Km"; break;
		case OBD_UNIT_NM: UnitString = "Nm"; break;
		case OBD_UNIT_ANG_DEG: UnitString = "\u00b0"; break;
		case OBD_UNIT_VOLT: UnitString = "V"; break;
		case OBD_UNIT_mAMPERE: UnitString = "mA"; break;
		case OBD_UNIT_SECONDS: UnitString = "s"; break;
		case OBD_UNIT_MINUTES: UnitString = "min"; break;
		case OBD_UNIT_FLOW_GR_per_S: UnitString = "g/s"; break;
		// Reached for 0, for 19 and for any other value outside 1 to 18.
		default:
			throw new IllegalArgumentException();
		}
		return UnitString;
	}

}
