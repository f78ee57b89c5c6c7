/*
 * Base unit converter: multiplies a value by Conversion, or returns the reciprocal of that product
 * when Invert is set. Subclasses fill in the fields from their constructors.
 */
package com.veltetra.obd.preference;

import com.CydaLin.interfaces.IUnitConverter;

class ConversionBase implements IUnitConverter
{
	protected String	DisplayUnit	= null;
	protected float		Conversion	= 1.0f;
	boolean				Invert		= false;

	@Override
	public float ConvertToDisplayUnit(float Val)
	{
		if (Invert)
			return 1 / (Conversion * Val);
		else
			return Conversion * Val;
	}
	@Override
	public String GetDisplayUnit()
	{
		return DisplayUnit;
	}
	@Override
	public boolean IsInversed()
	{
		return Invert;
	}
}
