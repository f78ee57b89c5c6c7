/*
 * Pressure display uses the source unit's label, with no preference-based change.
 */
package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;

class PressureConversion extends ConversionBase {

	public PressureConversion(int Unit) {
		DisplayUnit = OBDUnitFactory.GetUnitString(Unit);
	}
}
