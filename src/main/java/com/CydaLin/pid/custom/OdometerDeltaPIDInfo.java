/*
 * Declares the odometer-delta custom PID in mode 1, ranging 0 to 10000 and computed from speed.
 */
package com.CydaLin.pid.custom;

public class OdometerDeltaPIDInfo extends CustomPIDInfo
{
	public OdometerDeltaPIDInfo(int Id, String description) 
	{
		super(1, Id, description, 0, 10000, 1);
	}

	@Override
	public int[] GetBasePIDs() 
	{
		int[] PIDs = 
		{
			0x0D //Speed
		};
		return PIDs;
	}

}
