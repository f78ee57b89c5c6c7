/*
 * Builds one singleton table of PIDInfo entries, covering custom ids 0xF01 to 0xF06, a mode 9
 * entry and mode 1 entries up to 0x64, and looks entries up by mode and id. PIDCommand's
 * constructor reaches the table through Instance and GetCommand, so every command shares these
 * PIDInfo objects. The private constructor fills the table once, and the shown code does not
 * change it after that. GetCustomPIDHandler works separately: it builds a fresh handler object for
 * each custom id it has a case for.
 */
package com.CydaLin.pid;

import com.CydaLin.pid.custom.AverageFuelConsumptionPIDInfo;
import com.CydaLin.pid.custom.CustomPIDHandler;
import com.CydaLin.pid.custom.CustomPID_AverageFuelConsumption;
import com.CydaLin.pid.custom.CustomPID_FuelRate;
import com.CydaLin.pid.custom.CustomPID_GearIndicator;
import com.CydaLin.pid.custom.CustomPID_InstantFuelConsumption;
import com.CydaLin.pid.custom.CustomPID_OdometerDelta;
import com.CydaLin.pid.custom.CustomPID_TripOdometer;
import com.CydaLin.pid.custom.FuelRatePIDInfo;
import com.CydaLin.pid.custom.GearIndicatorPIDInfo;
import com.CydaLin.pid.custom.InstantFuelConsumptionPIDInfo;
import com.CydaLin.pid.custom.OdometerDeltaPIDInfo;
import com.CydaLin.pid.custom.TripOdometerPIDInfo;

import java.util.ArrayList;

import junit.framework.Assert;

public class PIDCommandFactory {
		
	/**
	 * This is created during class initialization, so InitCommands runs the first time the class
	 * is used. A failure inside it, such as the tail check at the end of InitCommands, surfaces as
	 * a class initialization error.
	 */
	public static final PIDCommandFactory thePIDFactory = new PIDCommandFactory();
	/**
	 * The null initializer runs before the constructor body, so the list that InitCommands assigns
	 * is the one kept.
	 */
	ArrayList<PIDInfo> Commands = null;

	public static final int MAX_COMMAND = 100;

	/**
	 * 0xF07 is one past the highest id that GetCustomPIDHandler has a case for, so
	 * GetCustomPIDHandler(0xF07) reaches the default branch and throws.
	 */
	public static final int LAST_CUPID = 0xF07;
	public static final int CUSTOM_PID_START = 0xF00;
	
	public static final int FUEL_TRIM_LONG_BANK1 = 0x7;
	public static final int FUEL_TRIM_LONG_BANK2 = 0x9;

	public static final int MAF_PID = 0x10;
	public static final int RPM_PID = 0xC;
	public static final int SPEED_PID = 0xD;	
	
	public static final int CUPID_GEAR_INDICATOR = (0xF01);
	public static final int CUPID_ODOMETER_DELTA = (0xF02);	
	public static final int CUPID_ODOMETER = (0xF03);		
	public static final int CUPID_FUEL_RATE_L_PER_H = (0xF04);			
	public static final int CUPID_INSTANT_FUEL_RATE_L_PER_100K = (0xF05);
	public static final int CUPID_AVERAGE_FUEL_RATE_L_PER_100K = (0xF06);

	/**
	 * The comparison is strict, so 0xF00 itself counts as standard and 0xF01 is the first custom
	 * id. GetCustomPIDHandler rejects ids on the same boundary.
	 */
	public static final boolean IsCustomPID(int PID) {
		return PID > CUSTOM_PID_START;
	}
	
	private PIDCommandFactory() {
		InitCommands();
	}

	public static final PIDCommandFactory Instance() {		
		return thePIDFactory;
	}
	
	/**
	 * The cast relies on the mode 1, id 1 entry being the TroubleCodeStatusPIDInfo added in
	 * InitCommands. Registering another type there makes this call throw ClassCastException.
	 */
	public TroubleCodeStatusPIDInfo GetTroubleCodeStatusCommand() {
		return (TroubleCodeStatusPIDInfo)GetCommand(1,1);
	}
	
	/**
	 * Id 65 is 0x41, the OnBoardTestStatusPIDInfo entry, so the same cast rule applies to it.
	 */
	public OnBoardTestStatusPIDInfo GetOnBoardTestStatusCommand()
	{
		return (OnBoardTestStatusPIDInfo)GetCommand(1,65);
	}

	/**
	 * Matches on mode and id. Returns null when no entry matches.
	 */
	public PIDInfo GetCommand(int mode, int id) {	

		PIDInfo I = null;

		// Each call scans the whole table in order. The first entry that matches both fields wins,
		// so if two entries ever share a mode and id, the one added earlier hides the other.
		for (int i=0;i<Commands.size();i++) {
			if (id == Commands.get(i).ID && mode == Commands.get(i).Mode) {
				I = Commands.get(i);
				break;
			}
		}		

		// A null result here is what makes the PIDCommand constructor throw
		// OBDNonValueCommandException.
		return I;
	}

	/**
	 * This returns the table itself rather than a copy, so any change a caller makes to the list
	 * changes what GetCommand finds.
	 */
	public ArrayList<PIDInfo> GetAllCommands() {
		return Commands;
	}	

	/**
	 * Entries are added in the order below, and that order decides which one GetCommand finds
	 * first. Each PIDInfo takes a mode, an id, a data length, a short and a long name, a minimum,
	 * a maximum and two further integers.
	 */
	@SuppressWarnings("deprecation")
	private void InitCommands() {
		Commands = new ArrayList<PIDInfo>();

		
		// Custom ids start at 0xF01 and the standard ids here stop at 0x64, so listing these first
		// never lets them hide a standard entry during lookup.
		Commands.add(new OdometerDeltaPIDInfo(CUPID_ODOMETER_DELTA,"OdometerDelta"));
		Commands.add(new GearIndicatorPIDInfo(CUPID_GEAR_INDICATOR,"Gear indicator"));			
		Commands.add(new TripOdometerPIDInfo(CUPID_ODOMETER,"Tripp Odometer"));		
		Commands.add(new InstantFuelConsumptionPIDInfo(CUPID_INSTANT_FUEL_RATE_L_PER_100K,"Instant Fuel Rate"));
		Commands.add(new FuelRatePIDInfo(CUPID_FUEL_RATE_L_PER_H,"Fuel Rate"));
		Commands.add(new AverageFuelConsumptionPIDInfo(CUPID_AVERAGE_FUEL_RATE_L_PER_100K,"Average Fuel Rate"));		


		// Shares id 0 with the mode 1 "PIDs supported" entry below; GetCommand tells them apart
		// by mode.
		Commands.add(new SupportedPIDInfo(0x09, 0,4, "Mode 9 PIDs supported [01 - 20]"));		
		
		//Mode 1		
		//		ID  DLEN   Name  
		Commands.add(new SupportedPIDInfo(1, 0,4, "PIDs supported [01 - 20]"));
		// GetTroubleCodeStatusCommand casts to this type, so this entry must stay at mode 1, id 1.
		Commands.add(new TroubleCodeStatusPIDInfo(1, 1, 4, "DTC status"));								
		// A data length of 8 is the largest in the table.
		Commands.add(new PIDInfo(1, 2, 8, "Freeze DTC", "Freeze DTC",Float.MIN_VALUE,Float.MIN_VALUE,1,0));
		Commands.add(new PIDInfo(1, 3, 2, "Fuel system status", "Fuel system status",Float.MIN_VALUE,Float.MIN_VALUE,1,8));
		Commands.add(new PIDInfo(1, 4,1 , "Engine load", "Calculated engine load value",0,100.0F,3,12));
		Commands.add(new PIDInfo(1, 5,1 , "Coolant temp", "Engine coolant temperature",-40,215,4,13));
		Commands.add(new PIDInfo(1, 6,1 , "Fuel trim short 1", "Short term fuel % trim\u2014Bank 1",-100,99,3,15));										

		Commands.add(new PIDInfo(1, FUEL_TRIM_LONG_BANK1, 1,"Fuel trim long 1", "Long term fuel % trim\u2014Bank 1",-100,99,3,15));
		Commands.add(new PIDInfo(1, 8,1,"Fuel trim short 2", "Short term fuel % trim\u2014Bank 2",-100,99,3,15));
		Commands.add(new PIDInfo(1, FUEL_TRIM_LONG_BANK2,1,"Fuel trim long 2", "Long term fuel % trim\u2014Bank 2",-100,99,3,15));
		// 0xff * 3 gives a maximum of 765.
		Commands.add(new PIDInfo(1, 0xA,1 , "Fuel pressure", "Fuel pressure",0,0xff * 3,5,16));
		Commands.add(new PIDInfo(1, 0xB,1 , "Intake pressure", "Intake manifold absolute pressure",0,0xff,5,17));
		// 0x3fff gives a maximum of 16383.
		Commands.add(new PIDInfo(1, RPM_PID,2 , "RPM", "Engine RPM",0,0x3fff,7,18));
		Commands.add(new PIDInfo(1, SPEED_PID,1, "Speed", "Vehicle speed",0,0xff,8,17));
		Commands.add(new PIDInfo(1, 0xE,1 , "Timing adv", "Timing advance",-64,63,13,21));
		Commands.add(new PIDInfo(1, 0xF,1 , "Intake air temp", "Intake air temperature",-40,60,4,14));
		// This is integer division: 0xffff / 100 is 65535 / 100 = 655, not 655.35, before the
		// value is passed on.
		Commands.add(new PIDInfo(1, 0x10,2 , "Mass air flow", "Mass air flow (MAF), air flow rate",0,0xffff / 100,18,22));
		Commands.add(new PIDInfo(1, 0x11,1 , "Throttle pos", "Throttle position",0,100,3,12));
		Commands.add(new PIDInfo(1, 0x12,1 , "Bitencoded", "Commanded secondary air status",Float.MIN_VALUE,Float.MIN_VALUE,1,8));
		Commands.add(new PIDInfo(1, 0x13,1 , "Bitencoded", "Oxygen sensors present",Float.MIN_VALUE,Float.MIN_VALUE,1,8));
		Commands.add(new PIDInfo(1, 0x14,2 , "Fuel trim B1, S1", "Bank 1, Sensor 1: Oxygen sensor voltage, Short term fuel trim",0,1.275F, 14,23));
		Commands.add(new PIDInfo(1, 0x15,2 , "Fuel trim B1, S2", "Bank 1, Sensor 2: Oxygen sensor voltage, Short term fuel trim",0,1.275F, 14,23));
		Commands.add(new PIDInfo(1, 0x16,2 , "Fuel trim B1, S3", "Bank 1, Sensor 3: Oxygen sensor voltage, Short term fuel trim", 0,1.275F, 14,23));
		Commands.add(new PIDInfo(1, 0x17,2 , "Fuel trim B1, S4", "Bank 1, Sensor 4: Oxygen sensor voltage, Short term fuel trim",0,1.275F, 14,23));
		Commands.add(new PIDInfo(1, 0x18,2 , "Fuel trim B2, S1", "Bank 2, Sensor 1: Oxygen sensor voltage, Short term fuel trim",0,1.275F, 14,23));
		Commands.add(new PIDInfo(1, 0x19,2 , "Fuel trim B2, S2", "Bank 2, Sensor 2: Oxygen sensor voltage, Short term fuel trim",0,1.275F, 14,23));
		Commands.add(new PIDInfo(1, 0x1A,2 , "Fuel trim B2, S3", "Bank 2, Sensor 3: Oxygen sensor voltage, Short term fuel trim",0,1.275F, 14,23));
		Commands.add(new PIDInfo(1, 0x1B,2 , "Fuel trim B2, S4", "Bank 2, Sensor 4: Oxygen sensor voltage, Short term fuel trim",0,1.275F, 14,23));
		
		Commands.add(new PIDInfo(1, 0x1C,1 , "OBD standards", "OBD standards this vehicle conforms to",Float.MIN_VALUE,Float.MIN_VALUE,1,8));
		Commands.add(new PIDInfo(1, 0x1D,1 , "Oxygen sensors present", "Oxygen sensors present",Float.MIN_VALUE,Float.MIN_VALUE,1,8));
		Commands.add(new PIDInfo(1, 0x1E,1 , "Auxiliary input status", "Auxiliary input status",Float.MIN_VALUE,Float.MIN_VALUE,1,8));
		// 0xFFFF gives a maximum of 65535.
		Commands.add(new PIDInfo(1, 0x1F,2 , "Time since start", "Run time since engine start",0,0xFFFF,16,19));

		// The supported-PIDs entries at ids 0, 0x20, 0x40 and 0x60 all use a data length of 4.
		Commands.add(new SupportedPIDInfo(1, 0x20,4, "PIDs supported [21-40]"));		
		       
		Commands.add(new PIDInfo(1, 0x21,2, "Distance with (MIL) on", "Distance traveled with malfunction indicator lamp (MIL) on",0,0xFFFF,9,19));
		Commands.add(new PIDInfo(1, 0x22,2,"Fuel Rail pressure", "Fuel Rail pressure (relative to manifold vacuum)",0,0x13FF,5,24));
		// 0xFFFF * 10 = 655350, which fits in an int without overflow.
		Commands.add(new PIDInfo(1, 0x23,2,"Fuel Rail pressure (Diesel)", "Fuel Rail pressure (Diesel)",0, 0xFFFF * 10,5,25));		
		Commands.add(new PIDInfo(1, 0x24,4, "O2 Sensor 1 Voltage", "O2 Sensor 1 Voltage : Equivalence Ratio Voltage",0,2,14,26));
		Commands.add(new PIDInfo(1, 0x25,4, "O2 Sensor 2 Voltage", "O2 Sensor 2 Voltage : Equivalence Ratio Voltage",0,2,14,26));
		Commands.add(new PIDInfo(1, 0x26,4, "O2 Sensor 3 Voltage", "O2 Sensor 3 Voltage : Equivalence Ratio Voltage",0,2,14,26));
		Commands.add(new PIDInfo(1, 0x27,4, "O2 Sensor 4 Voltage", "O2 Sensor 4 Voltage : Equivalence Ratio Voltage",0,2,14,26));
		Commands.add(new PIDInfo(1, 0x28,4, "O2 Sensor 5 Voltage", "O2 Sensor 5 Voltage : Equivalence Ratio Voltage",0,2,14,26));
		Commands.add(new PIDInfo(1, 0x29,4, "O2 Sensor 6 Voltage", "O2 Sensor 6 Voltage : Equivalence Ratio Voltage",0,2,14,26));
		Commands.add(new PIDInfo(1, 0x2A,4, "O2 Sensor 7 Voltage", "O2 Sensor 7 Voltage : Equivalence Ratio Voltage",0,2,14,26));
		Commands.add(new PIDInfo(1, 0x2B,4, "O2 Sensor 8 Voltage", "O2 Sensor 8 Voltage : Equivalence Ratio Voltage",0,2,14,26));
		Commands.add(new PIDInfo(1, 0x2C,1, "Commanded EGR", "Commanded EGR",0,100,3,12));
		Commands.add(new PIDInfo(1, 0x2D,1, "EGR Error", "EGR Error",-100,99,3,15));
		Commands.add(new PIDInfo(1, 0x2E,1, "Commanded evaporative purge", "Commanded evaporative purge",0,100,3,12));
		Commands.add(new PIDInfo(1, 0x2F,1, "Fuel level", "Fuel Level Input",0,100,3,12));		
		Commands.add(new PIDInfo(1, 0x30,1, "Number of warm-ups since codes cleared", "Number of warm-ups since codes cleared",0,255,2,17));
		Commands.add(new PIDInfo(1, 0x31,2, "Distance traveled since codes cleared", "Distance traveled since codes cleared",0, 0xFFFF,9,19));			
		Commands.add(new PIDInfo(1, 0x32,2, "Vapor pressure", "Evap. System Vapor pressure",-8192,8191,6,20));	
		Commands.add(new PIDInfo(1, 0x33,1, "Bar. pressure", "Barometric pressure",0,255,5,17));			
		Commands.add(new PIDInfo(1, 0x34,4, "O2 Sensor 1 Current", "O2 Sensor 1 Current : Equivalence Ratio Current",0,2,15,27));
		Commands.add(new PIDInfo(1, 0x35,4, "O2 Sensor 2 Current", "O2 Sensor 2 Current : Equivalence Ratio Current",0,2,15,27));
		Commands.add(new PIDInfo(1, 0x36,4, "O2 Sensor 3 Current", "O2 Sensor 3 Current : Equivalence Ratio Current",0,2,15,27));
		Commands.add(new PIDInfo(1, 0x37,4, "O2 Sensor 4 Current", "O2 Sensor 4 Current : Equivalence Ratio Current",0,2,15,27));
		Commands.add(new PIDInfo(1, 0x38,4, "O2 Sensor 5 Current", "O2 Sensor 5 Current : Equivalence Ratio Current",0,2,15,27));
		Commands.add(new PIDInfo(1, 0x39,4, "O2 Sensor 6 Current", "O2 Sensor 6 Current : Equivalence Ratio Current",0,2,15,27));
		Commands.add(new PIDInfo(1, 0x3A,4, "O2 Sensor 7 Current", "O2 Sensor 7 Current : Equivalence Ratio Current",0,2,15,27));
		Commands.add(new PIDInfo(1, 0x3B,4, "O2 Sensor 8 Current", "O2 Sensor 8 Current : Equivalence Ratio Current",0,2,15,27));
		Commands.add(new PIDInfo(1, 0x3C,2, "Cat. Temp Bank 1", "Catalyst Temperature Bank 1, Sensor 1",-40,6513,4,28));
		Commands.add(new PIDInfo(1, 0x3D,2, "Cat. Temp Bank 2", "Catalyst Temperature Bank 2, Sensor 1",-40,6513,4,28));
		Commands.add(new PIDInfo(1, 0x3E,2, "Cat. Temp Bank 3", "Catalyst Temperature Bank 3, Sensor 1",-40,6513,4,28));
		Commands.add(new PIDInfo(1, 0x3F,2, "Cat. Temp Bank 4", "Catalyst Temperature Bank 4, Sensor 1",-40,6513,4,28));

		Commands.add(new SupportedPIDInfo(1, 0x40,4, "PIDs supported [41-60]"));									
		
		// GetOnBoardTestStatusCommand casts to this type, so this entry must stay at mode 1, id
		// 0x41.
		Commands.add(new OnBoardTestStatusPIDInfo(1, 0x41,4, "Onboard test results"));
		Commands.add(new PIDInfo(1, 0x42,2  , "ECU voltage",  "Control module voltage",0,65,14,29));
		// 25700 is 257 * 100.
		Commands.add(new PIDInfo(1, 0x43,2  , "Engine load (abs)",  "Absolute load value",0,25700.0F,3,30));
		Commands.add(new PIDInfo(1, 0x44,2  , "Command equivalence ratio",  "Command equivalence ratio",0,2,1,31));
		Commands.add(new PIDInfo(1, 0x45,1  , "Rel throttle pos",  "Relative throttle position",0,100,3,12));
		Commands.add(new PIDInfo(1, 0x46,1  , "Outside temp",  "Ambient air temperature",-40,60,4,14));
		Commands.add(new PIDInfo(1, 0x47,1  , "Absolute throttle pos B","Absolute throttle position B",0,100,3,12));									
		Commands.add(new PIDInfo(1, 0x48,1  , "Absolute throttle pos C","Absolute throttle position C",0,100,3,12));									
		Commands.add(new PIDInfo(1, 0x49,1  , "Absolute throttle pos D","Absolute throttle position D",0,100,3,12));									
		Commands.add(new PIDInfo(1, 0x4A,1  , "Absolute throttle pos E","Absolute throttle position E",0,100,3,12));									
		Commands.add(new PIDInfo(1, 0x4B,1  , "Absolute throttle pos F","Absolute throttle position F",0,100,3,12));									
		Commands.add(new PIDInfo(1, 0x4C,1  , "Commanded throttle actuator","Commanded throttle actuator",0,100,3,12));
		Commands.add(new PIDInfo(1, 0x4D,2  , "Time run with MIL on","Time run with MIL on",0,65535,17,19));																
		Commands.add(new PIDInfo(1, 0x4E,2  , "Time since trouble codes cleared","Time since trouble codes cleared",0,65535,17,19));										
		// Ids 0x4F and 0x50 have no entry. So GetCommand(1, 0x4F) returns null, and a PIDCommand
		// for it throws OBDNonValueCommandException.
		Commands.add(new PIDInfo(1, 0x51,1  , "Fuel Type","Fuel Type",Float.MIN_VALUE,Float.MIN_VALUE,1,8));										
		Commands.add(new PIDInfo(1, 0x52,1  , "Ethanol fuel","Ethanol fuel",0,100,3,12));												
		// 327675 is 65535 * 5.
		Commands.add(new PIDInfo(1, 0x53,2  , "Absoulute Evap system vapour pressure","Absoulute Evap system Vapour pressure",0,327675.0F,5,8));
		Commands.add(new PIDInfo(1, 0x54,2  , "Evap system vapor pressure","Evaporative system vapor pressure",-32767,32767,6,32));		
		Commands.add(new PIDInfo(1, 0x55,2  , "Short term secondary O2 sensor trim bank 1 and bank 3","Short term secondary oxygen sensor trim bank 1 and bank 3",-100.0F,99.0F,3,33));
		Commands.add(new PIDInfo(1, 0x56,2  , "Long term secondary O2 sensor trim bank 1 and bank 3","Long term secondary oxygen sensor trim bank 1 and bank 3",-100.0F,99.0F,3,33));
		Commands.add(new PIDInfo(1, 0x57,2  , "Short term secondary O2 sensor trim bank 2 and bank 4","Short term secondary oxygen sensor trim bank 2 and bank 4",-100.0F,99.0F,3,33));
		Commands.add(new PIDInfo(1, 0x58,2  , "Long term secondary O2 sensor trim bank 2 and bank 4","Long term secondary oxygen sensor trim bank 2 and bank 4",-100.0F,99.0F,3,33));
		// 655350 is 0xFFFF * 10, the same bound as the diesel rail pressure entry, written here as
		// a float literal.
		Commands.add(new PIDInfo(1, 0x59,2  , "Fuel rail pressure (absolute)","Fuel rail pressure (absolute)",0,655350.0F,5,25));
		Commands.add(new PIDInfo(1, 0x5A,1  , "Relative accelerator pedal position","Relative accelerator pedal position",0,100,3,12));		
		Commands.add(new PIDInfo(1, 0x5B,1  , "Hybrid battery pack remaining life","Hybrid battery pack remaining life",0,100,3,12));
		Commands.add(new PIDInfo(1, 0x5C,1  , "Engine oil temperature","Engine oil temperature",-40,215,4,13));
		Commands.add(new PIDInfo(1, 0x5D,2  , "Fuel injection timing","Fuel injection timing",-210.00F,301,13,34));
		// 0xffff / 20 is integer division, giving 3276 rather than 3276.75.
		Commands.add(new PIDInfo(1, 0x5E,2  , "Engine fuel rate","Engine fuel rate",0,0xffff / 20,10,35));
		// Id 0x5F has no entry, so the table jumps from 0x5E to this supported-PIDs entry at 0x60.
		Commands.add(new SupportedPIDInfo(1, 0x60,4, "PIDs supported [61-80]"));
	
		Commands.add(new PIDInfo(1, 0x61,1  , "Requested demand engine - percent torque","Requested demand engine - percent torque",-125,130,3,36));												
		Commands.add(new PIDInfo(1, 0x62,1  , "Actual engine - percent torque","Actual engine - percent torque",-125,130,3,36));																
		Commands.add(new PIDInfo(1, 0x63,2  , "Engine reference torque","Engine reference torque",0,65535,12,19));																				
		// This is the only entry with a data length of 5.
		Commands.add(new PIDInfo(1, 0x64,5  , "Engine percent torque data","Engine percent torque data",-125,130,3,37));																						

		// The list was just filled, so size() is never 0 here and the index is never negative.
		PIDInfo I = Commands.get(Commands.size() - 1);
		// Checks the table's tail: appending any entry after 0x64 without updating this check
		// makes class initialization fail.
		Assert.assertTrue(I.ID == 0x64);
		

	} // end init

	/**
	 * Each call builds a new handler, so callers never share handler state through the factory.
	 */
	public CustomPIDHandler GetCustomPIDHandler(int PID_id) {
		
		// Ids at or below 0xF00 are rejected before the switch, matching IsCustomPID. Ids above it
		// with no case reach the default branch and throw the same exception, so this method never
		// returns null.
		if (PID_id <= CUSTOM_PID_START) throw new IllegalArgumentException();
		
		CustomPIDHandler H = null;
		
		switch (PID_id) {		
			case CUPID_ODOMETER_DELTA:
				H = new CustomPID_OdometerDelta(CUPID_ODOMETER_DELTA);
			break;
			case CUPID_GEAR_INDICATOR:
				// The gear indicator handler is the only one constructed with a second argument.
				H = new CustomPID_GearIndicator(CUPID_GEAR_INDICATOR, 6);
			break;
			case CUPID_ODOMETER:
				H = new CustomPID_TripOdometer(CUPID_ODOMETER);
			break;	
			case CUPID_FUEL_RATE_L_PER_H:
				H = new CustomPID_FuelRate(CUPID_FUEL_RATE_L_PER_H);
			break;		
			case CUPID_INSTANT_FUEL_RATE_L_PER_100K:
				H = new CustomPID_InstantFuelConsumption(CUPID_INSTANT_FUEL_RATE_L_PER_100K);
			break;			
			case CUPID_AVERAGE_FUEL_RATE_L_PER_100K:
				H =  new CustomPID_AverageFuelConsumption(CUPID_AVERAGE_FUEL_RATE_L_PER_100K);
			break;
			default:
				throw new IllegalArgumentException();
		}
		
		return H;
	}
}
