package com.CydaLin.pid.custom;

import com.CydaLin.pid.PIDCommandFactory;

//Gets speed (PID 0x01, 0x0D), and performs integration (approx) to get distance between calls (ms)
//Sends the new distance. 

public class CustomPID_OdometerDelta extends CustomPIDHandler
{
	private long LastTime = 0;
	private float LastSpeed = 0;
	
	public CustomPID_OdometerDelta(int CustomPID)
	{
		super(CustomPID, false);
	}

	@Override
	public void OnNewValue(int Mode, int Id, boolean UseSecondValue, float Val1, float Val2) 
	{
		if (Id == PIDCommandFactory.SPEED_PID)
		{
			long CurTime = System.currentTimeMillis();
			// The first sample covers zero time and gives a delta of 0.
			if (LastTime == 0) LastTime = CurTime;
			float DiffTime = (CurTime - LastTime)/1000f;
			// For example, from 50 to 58 km/h over 1 s gives 108/7.2, which is 15 m.
			float Delta = ((LastSpeed+Val1)*DiffTime)/7.2f; //(LastSpeed+CurrSpeed)/2 -> Average speed, multiply by duration and divide by 3.6 for conversion to m/s 
			LastSpeed = Val1;
			LastTime = CurTime;
			SignalValueChange(Delta, 0);
		}
	}
}
