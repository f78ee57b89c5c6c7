package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;

class FuelRateConversion extends ConversionBase
{
	public FuelRateConversion(int Unit, int PrefUnit)
	{
		// Preferences 5 and 4 both show "gal/H" but use different factors; other values keep the
		// source unit.
		if (PrefUnit == 5)
		{
			Conversion = 0.21996924f;
			DisplayUnit = "gal/H";
		}
		else if (PrefUnit == 4)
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
