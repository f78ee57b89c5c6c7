/*
 * Holds the latest values pushed to a subscriber as float bit patterns in AtomicIntegers, so
 * another thread can read each value whole without locking.
 */
package com.CydaLin.pid;

import com.CydaLin.interfaces.IPIDValue;

import java.util.concurrent.atomic.AtomicInteger;

public class PIDValue implements IPIDValue
{
    AtomicInteger Val1 = new AtomicInteger();
    AtomicInteger Val2 = new AtomicInteger();


    @Override
    public void OnNewValue(int Mode, int Id, boolean UseSecondValue, float Val1, float Val2)
    {
        this.Val1.set(Float.floatToIntBits(Val1));
        // Value 2 keeps its old reading, 0.0 at first, unless the update carries one.
        if(UseSecondValue) this.Val2.set(Float.floatToIntBits(Val2));
    }

    @Override
    public float GetValue1() {return Float.intBitsToFloat(Val1.get());}

    @Override
    public float GetValue2()
    {return Float.intBitsToFloat(Val2.get());}

}
