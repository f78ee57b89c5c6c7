/*
 * Declares the fuel-rate custom PID in mode 1, ranging 0 to 50 and fed from MAF.
 */
package com.CydaLin.pid.custom;

public class FuelRatePIDInfo extends CustomPIDInfo
{
	public FuelRatePIDInfo(int Id, String description) 
	{
		super(1, Id, description, 0, 50, 10); //Liters/hour
	}

	@Override
	public int[] GetBasePIDs() 
	{
		int[] PIDs = 
		{
			0x10 //MAF
		};
		return PIDs;
	}

}
