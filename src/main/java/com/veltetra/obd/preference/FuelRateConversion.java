/*
 * Converts a fuel rate to gallons per hour, using the imperial or US factor (10 becomes about 2.64
 * US gal/H). Both gallon kinds share the "gal/H" label; any other choice keeps the value and the
 * unit's own name.
 */
package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;

class FuelRateConversion extends ConversionBase
{
	public FuelRateConversion(int Unit, int PrefUnit)
	{
		if (PrefUnit == OBDPreference.PERST_PREF_E_UNIT_IMP_GALLON)
		{
			Conversion = 0.21996924f;
			DisplayUnit = "gal/H";
		}
		else if (PrefUnit == OBDPreference.PERST_PREF_E_UNIT_US_GALLON)
		{
			Conversion = 0.2641722f;
			DisplayUnit = "gal/H";
		}
		else
		{
			Conversion = 1;
			DisplayUnit = OBDUnitFactory.GetUnitString(Unit);
		}
	}
}
