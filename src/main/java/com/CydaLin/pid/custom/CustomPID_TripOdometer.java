package com.CydaLin.pid.custom;

import com.CydaLin.pid.PIDCommandFactory;

//Gets odometer deltas in meters and sends the accumulated distance in km

public class CustomPID_TripOdometer extends CustomPIDHandler
{
	private float AccDistance = 0;
	
	public CustomPID_TripOdometer(int CustomPID)
	{
		super(CustomPID, false);
	}

	@Override
	public void OnNewValue(int Mode, int Id, boolean UseSecondValue, float Val1, float Val2) 
	{
		if (Id == PIDCommandFactory.CUPID_ODOMETER_DELTA)
		{
			AccDistance += Val1;
			// The value is sent in km, so 1500 m of deltas gives 1.5.
			SignalValueChange(AccDistance/1000, 0);
		}
	}
}
