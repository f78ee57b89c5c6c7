/*
 * Parses a monitor-status reply, received as hex text, into a TroubleCodeStatus holding the MIL
 * state, the DTC count, and availability and completion flags for the onboard monitors.
 * GetTroubleCodeStatus reads four data bytes, A to D. It takes the MIL flag and count from A, and
 * the ignition type and the three common monitors from B. It then reads C and D with one of two
 * bit layouts, chosen by B's ignition bit.
 */
package com.CydaLin.pid;

import com.CydaLin.OBDFastStringFormatter;
import com.zenlenix.useful.BITCODES;

public class TroubleCodeStatusPIDInfo extends PIDInfo {
	
	/**
	 * Adds the MIL flag and DTC count to the monitor flags inherited from OnboardTestStatus.
	 */
	public static class TroubleCodeStatus extends OnboardTestStatus {
		
		public boolean MIL_on = false;
		
		/**
		 *  Real meaning of this data depends on next fields in this object.
		 */
		public int DTC_Count = 0;
		
		/**
		 * All three parts must match. A null argument throws NullPointerException on the first
		 * field read.
		 */
		public boolean IsEqual(TroubleCodeStatus A) {
			return ((MIL_on == A.MIL_on) && (DTC_Count == A.DTC_Count) && super.IsEqual(A));
		}
	}
	
	public TroubleCodeStatusPIDInfo(int Mode, int Id, int DataLen, String Description_) {
		super(Mode, Id, DataLen, Description_, 
				 "Monitor status since DTCs cleared. (Includes malfunction indicator lamp (MIL) status and number of DTCs.)", Float.MIN_VALUE, Float.MIN_VALUE, 1, 9);
	}
	
	public final TroubleCodeStatus GetTroubleCodeStatus(byte[] Buf) {
		final TroubleCodeStatus Rtn = new TroubleCodeStatus();
		// The data bytes sit three characters apart in the text, starting at offset 6. The (byte)
		// cast sign-extends, so 0x83 becomes -125, and the bit tests and the mask below act on
		// that int.
		int A = (byte) OBDFastStringFormatter.HexByteToInt(Buf, 6);
		int B = (byte) OBDFastStringFormatter.HexByteToInt(Buf, 9);
		int C = (byte) OBDFastStringFormatter.HexByteToInt(Buf, 12);
		int D = (byte) OBDFastStringFormatter.HexByteToInt(Buf, 15);
		
		Rtn.MIL_on = BITCODES.Bit7Set(A);
		Rtn.DTC_Count = A & BITCODES.Bit0_6;
		
		Rtn.CompressionIgnition = BITCODES.Bit3Set(B);
		
		Rtn.Misfire_Test_Available  = BITCODES.Bit0Set(B);
		// In B's upper bits a set bit means the monitor is not complete, so completion is the
		// negated bit. For example, B = 0x11 makes misfire available but incomplete.
		Rtn.Misfire_Test_Complete   = !BITCODES.Bit4Set(B);

		Rtn.FuelSystem_Test_Available = BITCODES.Bit1Set(B);
		Rtn.FuelSystem_Test_Complete  = !BITCODES.Bit5Set(B);
		
		Rtn.Components_Test_Available = BITCODES.Bit2Set(B);
		Rtn.Components_Test_Complete = !BITCODES.Bit6Set(B);
		
		// B's bit 3 picks the C/D layout. The compression-ignition layout never reads bits 2 and 4
		// of C and D. Neither branch assigns the other branch's fields, which keep their values
		// from construction.
		if(Rtn.CompressionIgnition) {
			Rtn.NMHC_Catalyst_Test_Available =  BITCODES.Bit0Set(C);
			Rtn.NMHC_Catalyst_Test_Complete = !BITCODES.Bit0Set(D);		
			Rtn.NOx_SCR_Monitor_Test_Available =  BITCODES.Bit1Set(C);
			Rtn.NOx_SCR_Monitor_Test_Complete = !BITCODES.Bit1Set(D);
			Rtn.Boost_Pressure_Test_Available =  BITCODES.Bit3Set(C);
			Rtn.Boost_Pressure_Test_Complete = !BITCODES.Bit3Set(D);
			Rtn.Exhaust_Gas_Sensor_Test_Available =  BITCODES.Bit5Set(C);
			Rtn.Exhaust_Gas_Sensor_Test_Complete = !BITCODES.Bit5Set(D);
			Rtn.PM_filter_monitoring_Test_Available =  BITCODES.Bit6Set(C);
			Rtn.PM_filter_monitoring_Test_Complete = !BITCODES.Bit6Set(D);
			Rtn.EGR_or_VVT_System_Test_Available =  BITCODES.Bit7Set(C);
			Rtn.EGR_or_VVT_System_Test_Complete = !BITCODES.Bit7Set(D);
		} else {
			// In this layout, bit n of C marks a monitor available and the same bit n of D marks
			// it incomplete.
			Rtn.Catalyst_Test_Available =  BITCODES.Bit0Set(C);
			Rtn.Catalyst_Test_Complete  = !BITCODES.Bit0Set(D);
			Rtn.HeatedCatalyst_Test_Available =  BITCODES.Bit1Set(C);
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
		return(Rtn);
	}	
}
