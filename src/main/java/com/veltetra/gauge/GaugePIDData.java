package com.veltetra.gauge;

/**
 * PID information class to define gauge, meter or chart properties.
 *
 */
public class GaugePIDData
{
    /** PID related to the gauge */
    private int PID = -1;
    /**
     * Integer bounds; -1 is only the field default before the constructor sets it.
     */
    private int MinVal = -1;
    private int MaxVal = -1;
    
    /**
     * The displayed unit label, kept as passed with no check on null.
     */
    private String Unit = "";

    /** Constructor. You need to provide all information.
     * 
     * @param PID Parameter ID
     * @param MinVal Minimum value.
     * @param MaxVal Maximum value.
     * @param Unit Unit text representation. It is what you see on the meter.
     */
    public GaugePIDData(int PID,
                        int MinVal,
                        int MaxVal,
                        String Unit)
    {
        super();
        this.PID = PID;
        this.MinVal = MinVal;
        this.MaxVal = MaxVal;
        this.Unit = Unit;
    }

    /** Returns the PID info */
    public final int GetPID()
    {
        return PID;
    }
    
    /**
     * Returns the minimal expected value for this gauge.
     *  
     * @return Minimal expected value to display on the gauge.
     */
    public final int GetMinVal()
    {
        return MinVal;
    }
    
    /**
     * Returns the maximal expected value for this gauge.
     * 
     * @return Maximal expected value to display on the gauge.
     */
    public final int GetMaxVal()
    {
        return MaxVal;
    }
    
    /** Returns the related unit to display */
    public final String GetUnit()
    {
        return Unit;
    }
}
