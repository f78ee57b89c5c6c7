/*
 * Adds up distance deltas and fuel burned, integrated from a fuel-rate stream, into 10 km stints.
 * The stints are kept in a 10-slot ring buffer, and the code reports average consumption over the
 * buffered stints plus the current one. A value is emitted only after both a distance update and a
 * fuel update have arrived since the last emission.
 */
package com.CydaLin.pid.custom;

import com.CydaLin.pid.PIDCommandFactory;
import java.util.Arrays;

public class CustomPID_AverageFuelConsumption extends CustomPIDHandler
{
	float[] Last100KRingBuffer_Fuel = new float[10];			
	float[] Last100KRingBuffer_Dist = new float[10];			
	int CurrPos = 0;
	float AccStintFuel_L = 0;
	float AccStintDistance_m = 0;
	float AccTotDistance_m = 0;
	float AccTotFuel_L = 0;
	float CurrentStintStart = 0;
	private long LastTime = 0;
	boolean NewDistance = false;
	boolean NewFuelRate = false;
	
	public CustomPID_AverageFuelConsumption(int CustomPID)
	{
		super(CustomPID, false);
		Arrays.fill(Last100KRingBuffer_Fuel, 0);
		Arrays.fill(Last100KRingBuffer_Dist, 0);
	}

	@Override
	public void OnNewValue(int Mode, int Id, boolean UseSecondValue, float Val1, float Val2) 
	{
		if (Id == PIDCommandFactory.CUPID_ODOMETER_DELTA) //Trip odometer delta
		{
			AccStintDistance_m += Val1;
			NewDistance = true;
			// 100*100f is 10000 m, so a stint closes every 10 km. The totals are re-summed from
			// all slots, so once the ten slots are filled they cover about 100 km.
			if (AccStintDistance_m > 100*100f)
			{
				Last100KRingBuffer_Fuel[CurrPos] = AccStintFuel_L;
				Last100KRingBuffer_Dist[CurrPos] = AccStintDistance_m;
				AccStintFuel_L = 0;
				AccStintDistance_m = 0;
				int Cnt = Last100KRingBuffer_Fuel.length;
				CurrPos = (CurrPos+1)%Cnt;
				
				AccTotDistance_m = 0;
				AccTotFuel_L = 0;
				for (int i = 0; i < Cnt; i++)
				{
					AccTotDistance_m += Last100KRingBuffer_Dist[i];
					AccTotFuel_L += Last100KRingBuffer_Fuel[i];
				}
				
				NewDistance = true;
				NewFuelRate = true;
			}
		}
		else if (Id == PIDCommandFactory.CUPID_FUEL_RATE_L_PER_H) //Estimated fuel rate
		{
			NewFuelRate = true;
			long CurrTime = System.currentTimeMillis();
			// The first fuel sample only sets LastTime, so its delta is 0. Example: 6 L/h over 500
			// ms gives 6*500/3600000 ≈ 0.00083 L.
			if (LastTime == 0) LastTime = CurrTime;
			float Delta = (CurrTime - LastTime)*Val1/3600000; //Liter
			LastTime = CurrTime;
			AccStintFuel_L += (Delta > 0) ? Delta : 0;
		}
		if (NewFuelRate && NewDistance)
		{
			NewFuelRate = false;
			NewDistance = false;
			// Example: 7 L over 100000 m gives 10000*7/100001 ≈ 0.7 L per 10 km, which is sent as
			// 7.
			float Last100KConsumption_L_per_10K = (10000*(AccTotFuel_L+AccStintFuel_L)/(AccTotDistance_m+AccStintDistance_m+1)); //+1 keeps the divisor from being zero
			SignalValueChange(10*Last100KConsumption_L_per_10K, 0); //Convert to Liter/100km
		}
		
	}

}
