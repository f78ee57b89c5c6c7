package com.CydaLin.pid.custom;

import com.CydaLin.pid.PIDInfo;

/**
 * Custom PIDs reuse the PIDInfo fields, with the description passed as both the short and the long
 * name.
 */
public abstract class CustomPIDInfo extends PIDInfo 
{
	 public CustomPIDInfo(int Mode, int Id, String description, float Min, float Max,int Unit) 
	 {
		super(Mode, Id, 1, description, description, Min, Max, Unit, 38);
		// The check runs after the super call, so an ID below 0xF00 still builds the base object
		// before the constructor throws.
		if (Id < 0xF00)
			throw new IllegalArgumentException(); //Custom PIDs have to have an ID >= 0xF00
	 }

	 public abstract int[] GetBasePIDs(); //Called to get the PIDs required to calculate the custom PID
}
