/*
 * A Fahrenheit preference makes ConvertToDisplayUnit return 32 + 1.8×value, so 100 becomes 212.
 * Otherwise values pass through unchanged with the source unit label.
 */
package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;

class TempConversion extends ConversionBase {
	
	boolean Convert = false;
	
	public TempConversion(int Unit, int PrefUnit) {
		if(PrefUnit==OBDPreference.PERST_PREF_E_UNIT_FARENHEIT)
		{
			DisplayUnit = "\u00B0 F";
			Convert = true;
		}
		else
		{
			DisplayUnit =
				OBDUnitFactory.GetUnitString(Unit);
		}	
	}
	@Override
	public float ConvertToDisplayUnit(float Val) {
		return (Convert)? (32.0f+(Val*1.8f)) : Val;
	}
}
