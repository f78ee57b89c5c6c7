/*
 * Declares the gear custom PID in mode 1, ranging 0 to 8 and computed from RPM and speed samples.
 */
package com.CydaLin.pid.custom;

public class GearIndicatorPIDInfo extends CustomPIDInfo
{

    public GearIndicatorPIDInfo(int Id, String description)
    {
        super(1, Id, description, 0, 8, 1);
    }

    @Override
    public int[] GetBasePIDs()
    {
        int[] PIDs =
        {
                0x0C, //RPM
                0x0D  //Speed
        };
        return PIDs;
    }
}
