/*
 * Builds a fuel consumption factor in two steps: the volume choice first, then the distance
 * choice. With gallons and miles the display is inverted into MPG. For US gallons the factor is
 * 0.2641722 / 62.150406 ≈ 0.0042505, so an input of 10 displays 1 / 0.042505 ≈ 23.5 MPG.
 */
package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;

class FuelConsumptionConversion extends ConversionBase
{

	public FuelConsumptionConversion(int Unit, int PrefDistanceUnit, int PrefVolumeUnit)
	{
		if (PrefVolumeUnit == OBDPreference.PERST_PREF_E_UNIT_IMP_GALLON)
			Conversion = 0.21996924f;
		else if (PrefVolumeUnit == OBDPreference.PERST_PREF_E_UNIT_US_GALLON)
			Conversion = 0.2641722f;
		else
			Conversion = 1;

		if (PrefDistanceUnit == OBDPreference.PERST_PREF_E_UNIT_MILES)
			Conversion /= 62.150406f;

		if (PrefDistanceUnit == OBDPreference.PERST_PREF_E_UNIT_MILES)
		{
			if ((PrefVolumeUnit == OBDPreference.PERST_PREF_E_UNIT_IMP_GALLON) || (PrefVolumeUnit == OBDPreference.PERST_PREF_E_UNIT_US_GALLON))
			{
				DisplayUnit = "MPG";
				Invert = true;
			}
			else
				DisplayUnit = "L/Mile";
		}
		else
		{
			if ((PrefVolumeUnit == OBDPreference.PERST_PREF_E_UNIT_IMP_GALLON) || (PrefVolumeUnit == OBDPreference.PERST_PREF_E_UNIT_US_GALLON))
				DisplayUnit = "gal/100Km";
			else
				DisplayUnit = OBDUnitFactory.GetUnitString(Unit);
		}
	}
}
