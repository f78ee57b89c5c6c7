/*
 * Declares the instant consumption custom PID in mode 1, ranging 0 to 50, built from speed and
 * estimated fuel rate.
 */
package com.CydaLin.pid.custom;

public class InstantFuelConsumptionPIDInfo extends CustomPIDInfo
{
	public InstantFuelConsumptionPIDInfo(int Id, String description) 
	{
		super(1, Id, description, 0, 50, 11); //Liter/100km	
	}

	@Override
	public int[] GetBasePIDs() 
	{
		int[] PIDs = 
		{
			0x0D, //Speed
			3844  //Estimated fuel rate
		};
		return PIDs;
	}
}
