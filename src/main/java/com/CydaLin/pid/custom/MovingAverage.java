/*
 * Exponential average that gives each new value weight 0.3 and starts from 0. It counts as valid
 * after 11 values.
 */
package com.CydaLin.pid.custom;

class MovingAverage
{
    private float MAC = 0.3f; //MA Coefficient
    int Cnt = 0;
    public float Average = 0;

    public void AddValue(float Val)
    {
        Average = (1-MAC)*Average + MAC*Val;
        Cnt++;
    }

    public boolean IsValid() { return Cnt > 10;}
    public void Clear() { Cnt = 0; Average = 0; };
}
