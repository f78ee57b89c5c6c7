/*
 * Declares the trip odometer custom PID in mode 1, ranging 0 to 1000 and fed by odometer deltas.
 */
package com.CydaLin.pid.custom;

public class TripOdometerPIDInfo extends CustomPIDInfo
{
	public TripOdometerPIDInfo(int Id, String description)
	{
		super(1, Id, description, 0, 1000, 9); //km
	}

	@Override
	public int[] GetBasePIDs() 
	{
		int[] PIDs = 
		{
			3842 //Odometer delta
		};
		return PIDs;
	}

}
