package com.CydaLin.pid.custom;

public class AverageFuelConsumptionPIDInfo extends CustomPIDInfo
{
	public AverageFuelConsumptionPIDInfo(int Id, String description) 
	{
		super(1, Id, description, 0, 50, 11); //Liter/100km	
	}

	@Override
	public int[] GetBasePIDs() 
	{
		// The trip odometer delta and the estimated fuel rate are both custom PIDs, so this PID
		// depends on other custom PIDs.
		int[] PIDs = 
		{
			3842, //Trip odometer delta
			3844  //Estimated fuel rate
		};
		return PIDs;
	}
}
