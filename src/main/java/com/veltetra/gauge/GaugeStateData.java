package com.veltetra.gauge;

/** Holds the current state for a Gauge.
 * GaugeRenderers needs this for its operation
 */
public class GaugeStateData
{
    /** Used to decide if data is old or not */
    public long LastUpdateTime = 0;

    /**
     * CurrentVal, TargetVal and LastDrawTimeStamp are the needle animation state.
     */
    public float CurrentVal = 0;
    public float TargetVal = 0;
    public long LastDrawTimeStamp = 0;

    
    /**
     * PolyLines through StartTime belong to the line chart renderer.
     */
    public float[] PolyLines = null;
    public int LastPos = 0;
    public int NextPos = 0;
    public long StartTime = 0;
}
