package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;

class FuelConsumptionConversion extends ConversionBase
{

	public FuelConsumptionConversion(int Unit, int PrefDistanceUnit, int PrefVolumeUnit)
	{
		if (PrefVolumeUnit == 5)
			Conversion = 0.21996924f;
		else if (PrefVolumeUnit == 4)
			Conversion = 0.2641722f;
		else
			Conversion = 1;

		// Distance preference 2 scales the volume factor further.
		if (PrefDistanceUnit == 2)
			Conversion /= 62.150406f;

		if (PrefDistanceUnit == 2)
		{
			// With a gallon volume and a mile distance, the value is shown inverted as MPG.
			if ((PrefVolumeUnit == 5) || (PrefVolumeUnit == 4))
			{
				DisplayUnit = "MPG";
				Invert = true;
			}
			else
				DisplayUnit = "L/Mile";
		}
		else
		{
			if ((PrefVolumeUnit == 5) || (PrefVolumeUnit == 4))
				DisplayUnit = "gal/100Km";
			else
				DisplayUnit = OBDUnitFactory.GetUnitString(Unit);
		}
	}
}
