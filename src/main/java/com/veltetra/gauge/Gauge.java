package com.veltetra.gauge;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;

import com.CydaLin.interfaces.IPIDService;
import com.CydaLin.interfaces.IPIDSubscriber;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class representing a vehicle gauge or meter.
 * It hides the PID connection functionality.
 */
public class Gauge implements IPIDSubscriber
{
    /**
     * Written from the value-update path and the draw path, which may run on different threads, so
     * it is volatile.
     */
    private volatile boolean Valid = true;
    private AtomicInteger RefCnt = new AtomicInteger(0);
    private GaugePIDData GPID = null;
    private IPIDService Service = null;
    private String MyHash = null;

    /** Renderer strategy of the gauge */
    private GaugeRenderer Renderer = null;
    private GaugeStateData StateData = new GaugeStateData();
    
    /** Constructor.
     * 
     * @param D Meter parameters
     * @param Renderer Renderer implementation. It cannot be NULL.
     */
    public Gauge(GaugePIDData D, GaugeRenderer Renderer)
    {
        super();
        GPID = D;
        this.Renderer = Renderer;
        // The renderer must be set before this call; a null Renderer fails here.
        this.Renderer.InitStateData(StateData);
        StateData.LastUpdateTime = SystemClock.uptimeMillis();
    }

    /** Sets the hash key of the gauge for identification */
    public void SetHashKey(String S)
    {
        MyHash = S;
    }

    /** Returns the hash key. */
    public String GetHashKey()
    {
        return MyHash;
    }
    
    public boolean IsValid()
    {
        return Valid;
    }
    
    public void Draw(Canvas canvas, Rect R)
    {
        // The data counts as stale when no value has come in for over 2 seconds.
        boolean NoData = (SystemClock.uptimeMillis() - StateData.LastUpdateTime)>2000;
        Renderer.DrawGauge(canvas, R, StateData, NoData);
        Valid = !NoData;
    }

    public void SetValue(float Val, long TimeStamp)
    {
        StateData.LastUpdateTime = TimeStamp;
        Renderer.UpdateValue(Val, TimeStamp, StateData);
        // Every new value clears Valid; the next Draw sets it again if the data is fresh.
        Valid = false;
    }

    /**
     * Updates the gauge data with the first value.
     *
     * @see com.CydaLin.interfaces.IPIDSubscriber#OnNewValue(int, int, boolean, float, float)
     */
    public void OnNewValue(int Mode,
                            int Id,
                            boolean UseSecondValue,
                            float Val1,
                            float Val2)
    {
        // Only the first value is used; UseSecondValue and Val2 are ignored.
        SetValue(Val1, SystemClock.uptimeMillis());
    }
    
    /** 
     * Subscribes to the PID service.
     * You can use it only once.
     */
    public final void AttachToPIDService(IPIDService Service)
    {
        // A second attach is refused so the gauge is never subscribed twice.
        if( this.Service!=null ) throw new IllegalArgumentException();
        this.Service = Service;
        this.Service.Subscribe(1, GPID.GetPID(), this);
    }

    /** Use this method in every gauge list where this gauge is used */
    public final void AddRef()
    {
        RefCnt.getAndIncrement();
    }
    
    /** 
     * Removes the reference and unregisters from PID service if
     * this is the last reference.
     */
    public final boolean RemoveRef()
    {
        boolean Removed = false;
        // Only the call that takes the count to zero unsubscribes; calling RemoveRef without an
        // attached service or one time too many fails on a null Service.
        if( RefCnt.decrementAndGet()==0 )
        {
            Service.UnSubscribe(this);
            Service = null;
            Removed = true;
        }
        return Removed;
    }

    /** Returns the gauge PID info */
    public final GaugePIDData GetGPID()
    {
        return GPID;
    }
}
