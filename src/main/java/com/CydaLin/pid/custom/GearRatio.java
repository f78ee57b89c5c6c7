/*
 * Holds one learned gear ratio, smoothed with weight 0.2 per new value, with a sample count that
 * SetRatio restarts at 0.
 */
package com.CydaLin.pid.custom;

class GearRatio
{
    private float MAC = 0.2f; //MA Coefficient
    public float Ratio = 0;
    public long Cnt = 0;

    public GearRatio(float Ratio)
    {
        SetRatio(Ratio);
    }

    public GearRatio(GearRatio other)
    {
        this.Ratio = other.Ratio;
        this.Cnt = other.Cnt;
    }

    public void Reset()
    {
        SetRatio(0);
    }

    public void SetRatio(float Ratio)
    {
        this.Ratio = Ratio;
        this.Cnt = 0;
    }

    public boolean IsInGear(float Val)
    {
        // Accepts values within 18 percent of the ratio, so a ratio of 0 accepts only 0.
        return (Val >= Ratio*0.82f && Val <= Ratio*1.18f);
    }

    public void AddValue(float Val)
    {
        Ratio = (1-MAC)*Ratio + MAC*Val;
        if (Ratio < 0.000001) Ratio = 0; //Prevent underflow crap
        Cnt++;
        if (Cnt < 0) Cnt = 10000; //prevent overflow, limiting count at 10000 is pretty arbitrary.
    }
};
