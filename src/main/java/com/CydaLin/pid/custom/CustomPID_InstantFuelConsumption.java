/*
 * Combines speed and fuel-flow samples into a smoothed instant consumption in L/100km, computed
 * once both inputs have arrived since the last result.
 */
package com.CydaLin.pid.custom;

import com.CydaLin.pid.PIDCommandFactory;

//Gets speed (PID 0x01, 0x0D), and estimated fuel rate.
//Sends the instant fuel consumption (L per 100 km)

public class CustomPID_InstantFuelConsumption extends CustomPIDHandler
{
    boolean NewSpeed = false, NewFuelFlow = false;
    float CurrSpeedKPH = 0, CurrFuelFlow_L_per_H = 0;
    float OldConsumption = 0;
    float RunningMeanFactor = 0.7f;
    float RunningMeanVal_L_per_10K = 0;

    public CustomPID_InstantFuelConsumption(int CustomPID)
    {
        super(CustomPID, false);
    }

    @Override
    public void OnNewValue(int Mode, int Id, boolean UseSecondValue, float Val1, float Val2)
    {
        // Any Id other than the speed PID is taken as fuel flow.
        if (Id == PIDCommandFactory.SPEED_PID) { NewSpeed = true;      CurrSpeedKPH = Val1;  }
        else            { NewFuelFlow = true;   CurrFuelFlow_L_per_H = Val1; }
        if (NewSpeed && NewFuelFlow) CalcAndSignal();
    }


    private void CalcAndSignal()
    {
        NewSpeed = false;
        NewFuelFlow = false;

        if (CurrSpeedKPH > 0.1f)
        {
            // Each new reading gets weight 0.7. Example: 6 L/h at 60 gives 10*6/60 = 1 L per 10
            // km, which is sent as 10.
            RunningMeanVal_L_per_10K = (1 - RunningMeanFactor)*RunningMeanVal_L_per_10K + RunningMeanFactor*10*CurrFuelFlow_L_per_H/CurrSpeedKPH;
            SignalValueChange(RunningMeanVal_L_per_10K*10, 0);
        }
        else
        {
            // Near standstill a fixed 500 is sent and the running mean is left unchanged.
            SignalValueChange(500, 0);
        }
    }
}
