/*
 * Picks the distance factor: miles multiply by 0.62150407, so 100 becomes about 62.15, and any
 * other choice passes the value through under the unit's own name.
 */
package com.veltetra.obd.preference;

import com.CydaLin.OBDUnitFactory;

class DistanceConversion extends ConversionBase
{
	public DistanceConversion(int Unit, int PrefUnit)
	{
		if (PrefUnit == OBDPreference.PERST_PREF_E_UNIT_MILES)
		{
			Conversion = 0.62150407f;
			DisplayUnit = "Miles";
		}
		else
		{
			Conversion = 1;
			DisplayUnit = OBDUnitFactory.GetUnitString(Unit);
		}
	}

}
