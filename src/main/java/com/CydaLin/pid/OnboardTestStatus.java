/*
 * Decodes three values from an OBD reply buffer into per-monitor available and complete flags,
 * then offers them as a named list or compares two snapshots. GetStatus reads values B, C and D.
 * One bit of B chooses either the compression-ignition monitor set or the other set, and only the
 * chosen set's fields are filled from C and D, so the rest stay false. GetOnBoardTests reads the
 * same CompressionIgnition flag to choose which named entries to emit, so both methods must agree
 * on which fields belong to which set.
 */
package com.CydaLin.pid;

import com.CydaLin.OBDFastStringFormatter;
import com.zenlenix.useful.BITCODES;

import java.util.ArrayList;

public class OnboardTestStatus {

	/**
	 * Returns a new instance on each call and caches nothing. Buf must reach at least offset 15,
	 * where the last value is read.
	 */
	public static OnboardTestStatus GetStatus(byte[] Buf)
	{
		OnboardTestStatus Rtn = new OnboardTestStatus();
		// The three reads are 3 characters apart, the same hex-plus-space stride that
		// PIDBatchCommand uses when it walks replies. The int result is narrowed to a byte, which
		// keeps its low 8 bits.
		byte B = (byte) OBDFastStringFormatter.HexByteToInt(Buf, 9);
		byte C = (byte) OBDFastStringFormatter.HexByteToInt(Buf, 12);
		byte D = (byte) OBDFastStringFormatter.HexByteToInt(Buf, 15);
		
		// Bit3Set(B) chooses which monitor set C and D describe below. The three common monitors
		// always come from B: bits 0 to 2 for available and bits 4 to 6 for complete.
		Rtn.CompressionIgnition = BITCODES.Bit3Set(B);
		Rtn.Misfire_Test_Available = BITCODES.Bit0Set(B);
		// Completion is the negated bit: a set bit gives Complete=false and a clear bit gives
		// Complete=true. Every Complete field below follows the same rule.
		Rtn.Misfire_Test_Complete = !BITCODES.Bit4Set(B);
		
		Rtn.FuelSystem_Test_Available = BITCODES.Bit1Set(B);
		Rtn.FuelSystem_Test_Complete = !BITCODES.Bit5Set(B);
		
		Rtn.Components_Test_Available = BITCODES.Bit2Set(B);
		Rtn.Components_Test_Complete = !BITCODES.Bit6Set(B);
		
		// Only one branch runs, so the fields of the other set keep their false defaults. In each
		// pair, a bit of C gives Available and the same bit of D, negated, gives Complete.
		// Example: if Bit5Set(C) is true and Bit5Set(D) is false, the exhaust gas sensor is
		// available and complete.
		if (Rtn.CompressionIgnition)
		{
			// Bits 2 and 4 of C and D are not read in this branch, so no field reflects them.
			Rtn.NMHC_Catalyst_Test_Available = BITCODES.Bit0Set(C);
			Rtn.NMHC_Catalyst_Test_Complete = !BITCODES.Bit0Set(D);
			
			Rtn.NOx_SCR_Monitor_Test_Available = BITCODES.Bit1Set(C);
			Rtn.NOx_SCR_Monitor_Test_Complete = !BITCODES.Bit1Set(D);
			
			Rtn.Boost_Pressure_Test_Available = BITCODES.Bit3Set(C);
			Rtn.Boost_Pressure_Test_Complete = !BITCODES.Bit3Set(D);
			
			Rtn.Exhaust_Gas_Sensor_Test_Available = BITCODES.Bit5Set(C);
			Rtn.Exhaust_Gas_Sensor_Test_Complete = !BITCODES.Bit5Set(D);
			
			Rtn.PM_filter_monitoring_Test_Available = BITCODES.Bit6Set(C);
			Rtn.PM_filter_monitoring_Test_Complete = !BITCODES.Bit6Set(D);
			
			Rtn.EGR_or_VVT_System_Test_Available = BITCODES.Bit7Set(C);
			Rtn.EGR_or_VVT_System_Test_Complete = !BITCODES.Bit7Set(D);
		}
		else
		{
			// All eight bit positions of C and D are mapped here, one monitor per bit.
			Rtn.Catalyst_Test_Available = BITCODES.Bit0Set(C);
			Rtn.Catalyst_Test_Complete = !BITCODES.Bit0Set(D);
			
			Rtn.HeatedCatalyst_Test_Available = BITCODES.Bit1Set(C);
			Rtn.HeatedCatalyst_Test_Complete = !BITCODES.Bit1Set(D);
			
			Rtn.EvaporativeSystem_Test_Available = BITCODES.Bit2Set(C);
			Rtn.EvaporativeSystem_Test_Complete = !BITCODES.Bit2Set(D);
			
			Rtn.SecondaryAirSystem_Test_Available = BITCODES.Bit3Set(C);
			Rtn.SecondaryAirSystem_Test_Complete = !BITCODES.Bit3Set(D);
			
			Rtn.AC_Refrigerant_Test_Available = BITCODES.Bit4Set(C);
			Rtn.AC_Refrigerant_Test_Complete = !BITCODES.Bit4Set(D);			

			Rtn.OxygenSensor_Test_Available = BITCODES.Bit5Set(C);
			Rtn.OxygenSensor_Test_Complete = !BITCODES.Bit5Set(D);
			
			Rtn.OxygenSensorHeater_Test_Available = BITCODES.Bit6Set(C);
			Rtn.OxygenSensorHeater_Test_Complete = !BITCODES.Bit6Set(D);
			
			Rtn.EGRSystem_Test_Available = BITCODES.Bit7Set(C);
			Rtn.EGRSystem_Test_Complete = !BITCODES.Bit7Set(D);
		}
		
		return Rtn;
	}
	
	/**
	 * One monitor's display name and flags, as returned by GetOnBoardTests. Its name differs from
	 * the enclosing class only in the case of one letter.
	 */
	public static class OnBoardTestStatus
	{
		public String Name = null;
		public boolean Available = false;
		public boolean Completed = false;
		
		public OnBoardTestStatus(String Name, boolean Available,boolean Completed)
		{
			this.Name = Name;
			this.Available = Available;
			this.Completed = Completed;
		}
	}
	
	/**
	 * Builds a new list on each call from the current fields: the three common monitors first,
	 * then six compression-ignition entries or eight others, so 9 or 11 items in all.
	 */
	public ArrayList<OnBoardTestStatus> GetOnBoardTests()
	{
		ArrayList<OnBoardTestStatus> Rtn = new ArrayList<OnBoardTestStatus>();
		
		Rtn.add(new OnBoardTestStatus("Misfire", Misfire_Test_Available, Misfire_Test_Complete));
		Rtn.add(new OnBoardTestStatus("Fuel system", FuelSystem_Test_Available, FuelSystem_Test_Complete));
		Rtn.add(new OnBoardTestStatus("Components", Components_Test_Available, Components_Test_Complete));
		
		// This must match the branch GetStatus took. If it did not, the list would report fields
		// that were never filled and read false.
		if(CompressionIgnition)
		{
			Rtn.add(new OnBoardTestStatus("Hydro-carbon", NMHC_Catalyst_Test_Available, NMHC_Catalyst_Test_Complete));
			Rtn.add(new OnBoardTestStatus("NOx monitor", NOx_SCR_Monitor_Test_Available, NOx_SCR_Monitor_Test_Complete));
			Rtn.add(new OnBoardTestStatus("Boost pressure", Boost_Pressure_Test_Available, Boost_Pressure_Test_Complete));
			Rtn.add(new OnBoardTestStatus("Exhaust gas sensor", Exhaust_Gas_Sensor_Test_Available, Exhaust_Gas_Sensor_Test_Complete));
			Rtn.add(new OnBoardTestStatus("Particle filter", PM_filter_monitoring_Test_Available, PM_filter_monitoring_Test_Complete));
			Rtn.add(new OnBoardTestStatus("EGR/ VVT system", EGR_or_VVT_System_Test_Available, EGR_or_VVT_System_Test_Complete));
		}
		else
		{
			Rtn.add(new OnBoardTestStatus("Catalyst", Catalyst_Test_Available, Catalyst_Test_Complete));
			Rtn.add(new OnBoardTestStatus("Heated catalyst", HeatedCatalyst_Test_Available, HeatedCatalyst_Test_Complete));
			Rtn.add(new OnBoardTestStatus("Evaporative system", EvaporativeSystem_Test_Available, EvaporativeSystem_Test_Complete));
			Rtn.add(new OnBoardTestStatus("Secondary air system", SecondaryAirSystem_Test_Available, SecondaryAirSystem_Test_Complete));
			Rtn.add(new OnBoardTestStatus("AC refrigerant", AC_Refrigerant_Test_Available, AC_Refrigerant_Test_Complete));
			Rtn.add(new OnBoardTestStatus("Oxygen sensor", OxygenSensor_Test_Available, OxygenSensor_Test_Complete));
			Rtn.add(new OnBoardTestStatus("Oxygen sensor heater", OxygenSensorHeater_Test_Available,	OxygenSensorHeater_Test_Complete));
			Rtn.add(new OnBoardTestStatus("EGR system", EGRSystem_Test_Available, EGRSystem_Test_Complete));
		}
		
		return Rtn;
	}
	
	
	/**
	 * Set from B by GetStatus; it decides which monitor set both GetStatus and GetOnBoardTests
	 * use.
	 */
	public boolean CompressionIgnition = false;;
	
	/**
	 * The three common monitors are filled on both decode paths.
	 */
	public boolean Misfire_Test_Available = false;
	public boolean Misfire_Test_Complete = false;
	
	public boolean FuelSystem_Test_Available = false;
	public boolean FuelSystem_Test_Complete = false;
	
	public boolean Components_Test_Available = false;
	public boolean Components_Test_Complete =false;
	
	/**
	 * Fields up to EGRSystem belong to the non-compression-ignition set and stay false when
	 * CompressionIgnition is true.
	 */
	public boolean Catalyst_Test_Available = false;
	
	public boolean Catalyst_Test_Complete = false;
	
	public boolean HeatedCatalyst_Test_Available = false;
	public boolean HeatedCatalyst_Test_Complete = false;
	
	public boolean EvaporativeSystem_Test_Available = false;
	public boolean EvaporativeSystem_Test_Complete = false;
	
	public boolean SecondaryAirSystem_Test_Available = false;
	public boolean SecondaryAirSystem_Test_Complete = false;
	
	public boolean AC_Refrigerant_Test_Available = false;
	public boolean AC_Refrigerant_Test_Complete = false;
	
	public boolean OxygenSensor_Test_Available = false;
	public boolean OxygenSensor_Test_Complete = false;
	
	public boolean OxygenSensorHeater_Test_Available = false;
	public boolean OxygenSensorHeater_Test_Complete = false;
	
	public boolean EGRSystem_Test_Available = false;	
	public boolean EGRSystem_Test_Complete = false;
	
	/**
	 * The compression-ignition set, which stays false when CompressionIgnition is false.
	 */
	public boolean NMHC_Catalyst_Test_Available = false;
	public boolean NMHC_Catalyst_Test_Complete = false;
	
	public boolean NOx_SCR_Monitor_Test_Available = false;
	public boolean NOx_SCR_Monitor_Test_Complete = false;
	
	public boolean Boost_Pressure_Test_Available = false;
	public boolean Boost_Pressure_Test_Complete = false;
	
	public boolean Exhaust_Gas_Sensor_Test_Available = false;
	public boolean Exhaust_Gas_Sensor_Test_Complete = false;
	
	public boolean PM_filter_monitoring_Test_Available = false;
	public boolean PM_filter_monitoring_Test_Complete = false;
	
	public boolean EGR_or_VVT_System_Test_Available = false;
	public boolean EGR_or_VVT_System_Test_Complete = false;
	
	/**
	 * Compares every flag field by field, including the set that is not in use, and A must not be
	 * null. Because GetStatus leaves the inactive set false, two decodes of the same bytes compare
	 * equal. This is not equals(), so collections still compare instances by identity.
	 */
	public boolean IsEqual(OnboardTestStatus A)
	{
		return (this.CompressionIgnition == A.CompressionIgnition && this.CompressionIgnition == A.CompressionIgnition 
				&& this.Misfire_Test_Available == A.Misfire_Test_Available && this.Misfire_Test_Complete == A.Misfire_Test_Complete
				&& this.FuelSystem_Test_Available == A.FuelSystem_Test_Available && this.FuelSystem_Test_Complete == A.FuelSystem_Test_Complete
				&& this.Components_Test_Available == A.Components_Test_Available && this.Components_Test_Complete == A.Components_Test_Complete
				&& this.Catalyst_Test_Available == A.Catalyst_Test_Available && this.Catalyst_Test_Complete == A.Catalyst_Test_Complete
				&& this.HeatedCatalyst_Test_Available == A.HeatedCatalyst_Test_Available && this.HeatedCatalyst_Test_Complete == A.HeatedCatalyst_Test_Complete
				&& this.EvaporativeSystem_Test_Available == A.EvaporativeSystem_Test_Available && this.EvaporativeSystem_Test_Complete == A.EvaporativeSystem_Test_Complete
				&& this.SecondaryAirSystem_Test_Available == A.SecondaryAirSystem_Test_Available && this.SecondaryAirSystem_Test_Complete == A.SecondaryAirSystem_Test_Complete
				&& this.AC_Refrigerant_Test_Available == A.AC_Refrigerant_Test_Available && this.AC_Refrigerant_Test_Complete == A.AC_Refrigerant_Test_Complete
				&& this.OxygenSensor_Test_Available == A.OxygenSensor_Test_Available && this.OxygenSensor_Test_Complete == A.OxygenSensor_Test_Complete
				&& this.OxygenSensorHeater_Test_Available == A.OxygenSensorHeater_Test_Available && this.OxygenSensorHeater_Test_Complete == A.OxygenSensorHeater_Test_Complete
				&& this.EGRSystem_Test_Available == A.EGRSystem_Test_Available && this.EGRSystem_Test_Complete == A.EGRSystem_Test_Complete
				&& this.NMHC_Catalyst_Test_Available == A.NMHC_Catalyst_Test_Available && this.NMHC_Catalyst_Test_Complete == A.NMHC_Catalyst_Test_Complete
				&& this.NOx_SCR_Monitor_Test_Available == A.NOx_SCR_Monitor_Test_Available && this.NOx_SCR_Monitor_Test_Complete == A.NOx_SCR_Monitor_Test_Complete
				&& this.Boost_Pressure_Test_Available == A.Boost_Pressure_Test_Available && this.Boost_Pressure_Test_Complete == A.Boost_Pressure_Test_Complete
				&& this.Exhaust_Gas_Sensor_Test_Available == A.Exhaust_Gas_Sensor_Test_Available && this.Exhaust_Gas_Sensor_Test_Complete == A.Exhaust_Gas_Sensor_Test_Complete
				&& this.PM_filter_monitoring_Test_Available == A.PM_filter_monitoring_Test_Available && this.PM_filter_monitoring_Test_Complete == A.PM_filter_monitoring_Test_Complete
				&& this.EGR_or_VVT_System_Test_Available == A.EGR_or_VVT_System_Test_Available && this.EGR_or_VVT_System_Test_Complete == A.EGR_or_VVT_System_Test_Complete);
	}
}
