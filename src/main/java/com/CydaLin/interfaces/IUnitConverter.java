/*
 * Converts a float to a display unit, names that unit and reports an inversion flag.
 */
package com.CydaLin.interfaces;

public interface IUnitConverter
{
	boolean IsInversed();
	float ConvertToDisplayUnit(float Value);
	String GetDisplayUnit();
}
