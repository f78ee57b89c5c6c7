package com.CydaLin.pid.custom;

import com.CydaLin.pid.PIDCommandFactory;

//Gets trims (0x01, 0x07 and 0x01, 0x09) and MAF (0x01, 0x10) and calculates fuel consumption and 
//Sends calculated fuel in L/hr

public class CustomPID_FuelRate extends CustomPIDHandler
{
	public CustomPID_FuelRate(int CustomPID)
	{
		super(CustomPID, false);
	}

	float LongTermFuelTrimBank1 = 1;
	float LongTermFuelTrimBank2 = 1;
	float LongTermTrim = 1;
	
	@Override
	public void OnNewValue(int Mode, int Id, boolean UseSecondValue, float Val1, float Val2) 
	{
		if (Id == PIDCommandFactory.MAF_PID) //MAF
		{
			float IdealStoichiometricValue_Gasoline = 14.7f;
			float DensityGasoline = 740; //g per liter
			float MAF_g_per_sec = Val1;
			// For example, 10 g/s gives 36000/(14.7*740), about 3.31 L/h. The trims are not used
			// in this figure.
			float FuelRate_L_per_H = (3600f*MAF_g_per_sec)/(IdealStoichiometricValue_Gasoline*DensityGasoline);
			SignalValueChange(FuelRate_L_per_H, 0);
		}
		//Track long-term fuel trims
		else if (Id == PIDCommandFactory.FUEL_TRIM_LONG_BANK1)
		{
			// The trim percentage becomes a factor, so +5 gives 1.05.
			LongTermFuelTrimBank1 = 1+Val1/100f;
			LongTermTrim = (LongTermFuelTrimBank1+LongTermFuelTrimBank2)/2;
		}
		else if (Id == PIDCommandFactory.FUEL_TRIM_LONG_BANK2)
		{
			LongTermFuelTrimBank2 = 1+Val1/100f;
			LongTermTrim = (LongTermFuelTrimBank1+LongTermFuelTrimBank2)/2;
		}
	}
}
