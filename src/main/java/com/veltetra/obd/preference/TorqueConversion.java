/*
 * A foot-pound preference selects the Nm-to-lb·ft factor and label. Any other preference keeps
 * factor 1 and the source unit label.
 */
package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;

class TorqueConversion extends ConversionBase {

	public TorqueConversion(int Unit, int PrefUnit) {
		if(PrefUnit==OBDPreference.PERST_PREF_E_UNIT_FOOTPOUND)
		{
			Conversion = UnitsConversionRates.NMtoFootPound;
			DisplayUnit = "lb\u00B7ft";
		}
		else
		{
			Conversion = 1.0f;
			DisplayUnit =
				OBDUnitFactory.GetUnitString(Unit);
		}	
	}
}
