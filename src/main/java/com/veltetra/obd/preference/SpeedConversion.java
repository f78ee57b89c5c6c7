/*
 * A miles preference selects the KPH-to-MPH factor and the "MPH" label. Any other preference keeps
 * factor 1 and the source unit label.
 */
package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;

class SpeedConversion extends ConversionBase {

	public SpeedConversion(int Unit, int PrefUnit) {
		if(PrefUnit==OBDPreference.PERST_PREF_E_UNIT_MILES)
		{
			Conversion = UnitsConversionRates.KPHtoMPH;
			DisplayUnit = "MPH";
		}
		else
		{
			Conversion = 1.0f;
			DisplayUnit =
				OBDUnitFactory.GetUnitString(Unit);
		}	
	}
}
