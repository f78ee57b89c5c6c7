package com.veltetra.gauge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;

import com.CydaLin.interfaces.IUnitConverter;

/** Implementation of rotating needle like gauge */
public class CircularGauge extends GaugeRenderer
{
    /**
     * Upper bound on needle speed in degrees per millisecond, so a full 270 degree sweep takes at
     * least about 1.1 seconds.
     */
    private static float MaxAngVelocity = 0.24f;
    
    private Matrix Mat = new Matrix();
    private Bitmap Gauge = null;
    private Bitmap Needle = null;
    private Bitmap Hilight = null;
    private Point NeedleCenter = null;
    
    private float MinVal = 0;
    private float MaxVal = 0;
    private int MinAngle = 0;
    private int AngleRange = 0;

    /** If enabled, the gauge shows the maximum value pointer */
    private boolean MaxIndicatorEnabled = true;
    private float MaxAngle = 0;;
    private long MaxInicatorSetTime = 0;
    private long MaxInicatorDuration = 500;
    
    /** Creates a circular gauge with all necessary resources */
    public CircularGauge(IUnitConverter UnitConverter,
                         Bitmap Gauge_,
                         Bitmap Hilight_,
                         Bitmap Needle_,
                         Point Center,
                         float Min,
                         float Max,
                         int MinAngle_,
                         int AngularRange)
    {
        super(UnitConverter);
        Gauge = Gauge_;
        Hilight = Hilight_;
        Needle = Needle_;
        NeedleCenter = Center;
        MinVal = Min;
        MaxVal = Max;
        MinAngle = MinAngle_;
        AngleRange = AngularRange;
    }

    /**
     * Sets the target value of the gauge.
     *
     * @param Val New target value
     * @param TimeStamp Value time
     *
     * @see com.veltetra.gauge.GaugeRenderer#DoSetValue(float, long, com.veltetra.gauge.GaugeStateData)
     */
    public void DoSetValue(float Val, long TimeStamp, GaugeStateData State)
    {
        // Clamps the target into [MinVal, MaxVal] so the needle never turns past either end of the
        // scale.
        float V = Math.max(MinVal, Val);
        V = Math.min(MaxVal, V);
        State.TargetVal = V;
    }

    /** Initializes needed variables */
    public void InitStateData(GaugeStateData State)
    {
        // Starting at 0 means the first draw may move the needle from the 0 value toward a clamped
        // target even when 0 lies outside the range.
        State.CurrentVal = 0;
        State.TargetVal = 0;
        // A zero timestamp makes the first elapsed time huge, so the first frame may jump straight
        // to the target.
        State.LastDrawTimeStamp = 0; 
    }

    /**
     * Draws the gauge on the given canvas.
     *
     * @see com.veltetra.gauge.GaugeRenderer#DoDraw(android.graphics.Canvas, android.graphics.Rect, com.veltetra.gauge.GaugeStateData)
     */
    public void DoDraw(Canvas canvas, Rect R, GaugeStateData StateData)
    {
        // Without both bitmaps nothing is drawn, and the max indicator state is left untouched.
        if( Gauge==null || Needle==null ) return;
        canvas.save();
        try
        {
            canvas.translate(R.left, R.top);
            // background
            canvas.save();
            try
            {
                // draw the meter with an offset estimating that drawn rectangle is centered in R
                canvas.drawBitmap(Gauge, 0, 0, P);
                int W = R.width();
                int H = R.height();
                // Offsets place the needle pivot at the centre of R, e.g. W=200 with pivot x=80
                // gives XOffset=20.
                int XOffset = (W / 2) - NeedleCenter.x;
                int YOffset = (H / 2) - NeedleCenter.y;
                // needle
                float Angle = GetAngle(StateData);
                Mat.reset();
                // The needle is moved so its pivot sits at the origin, rotated there, then moved
                // to the gauge centre; this order is what makes it turn about the pivot.
                Mat.preTranslate(-NeedleCenter.x, -NeedleCenter.y);
                Mat.postRotate(Angle);
                // setMatrix replaces the whole canvas matrix, so R.left and R.top are added again
                // here because the earlier translate is lost.
                Mat.postTranslate( R.left + XOffset + NeedleCenter.x,  R.top + YOffset + NeedleCenter.y);
                canvas.setMatrix(Mat);
                canvas.drawBitmap(Needle, 0, 0, P);
                // max indicator
                if( MaxIndicatorEnabled )
                {
                    long CurrentTime = SystemClock.uptimeMillis();
                    // The maximum marker holds still for MaxInicatorDuration ms, then falls back
                    // by AngleRange/10000 degrees per ms, so it needs 10 s to cross the full
                    // range.
                    if( (MaxInicatorSetTime+MaxInicatorDuration) < CurrentTime )
                    {
                        // The set time moves on with each decay step, so each frame counts only the
                        // time since the last one and the marker falls linearly.
                        long Diff = (CurrentTime-(MaxInicatorSetTime+MaxInicatorDuration));
                        float AngleChangeRate = AngleRange/10000.0f;
                        MaxAngle -= AngleChangeRate*Diff;
                        MaxInicatorSetTime = CurrentTime - MaxInicatorDuration;
                    }
                    // Once the needle reaches the falling marker, the marker takes its angle again
                    // and the hold time starts over.
                    if( Angle>MaxAngle )
                    {
                        MaxAngle = Angle;
                        MaxInicatorSetTime = CurrentTime;
                    }
                    Mat.reset();
                    Mat.preTranslate(-NeedleCenter.x, -NeedleCenter.y);
                    Mat.postRotate(MaxAngle);
                    Mat.postTranslate( R.left + XOffset + NeedleCenter.x, R.top + YOffset + NeedleCenter.y);
                    canvas.setMatrix(Mat);
                    canvas.drawBitmap(Needle, 0, 0, P);
                }
            }
            finally
            {
                // The highlight is drawn after restore so it is not rotated, but it still sits
                // inside the outer translate.
                canvas.restore();
                // highlight is independent from needle rotation
                if (Hilight != null)
                {
                    canvas.drawBitmap(Hilight, 0, 0, P);
                }
            }
        }
        finally
        {
            canvas.restore();
        }
    }

    /** Calculates the current angle of needle.
     * Delta angle is limited by a maximal angular velocity.
     */
    private float GetAngle(GaugeStateData State)
    {
        float Angle = 0;
        // A range close to zero would divide by zero below, so the needle is fixed at MinAngle.
        if( Math.abs(MaxVal-MinVal)<0.0001 )
        {
            Angle = MinAngle;
        }
        else
        {
            long CurrentTime = SystemClock.uptimeMillis();
            // Value units for each degree; a maximum step in degrees is turned into a value step
            // with it.
            float UnitPerDeg = (MaxVal-MinVal)/AngleRange;
            // Maximum degrees the needle may move since the last draw, e.g. 50 ms * 0.24 = 12
            // degrees.
            float MaxStep = (CurrentTime-State.LastDrawTimeStamp)*MaxAngVelocity;
            float UnitStep = MaxStep*UnitPerDeg;
            if( State.TargetVal<State.CurrentVal )
            {
                float Diff = (State.CurrentVal - State.TargetVal);
                if( Diff>UnitStep ) Diff = UnitStep;
                State.CurrentVal -= Diff;
            }
            else
            {
                float Diff = (State.TargetVal - State.CurrentVal);
                if( Diff>UnitStep ) Diff = UnitStep;
                State.CurrentVal += Diff;
            }
            // The timestamp is updated on every draw so the next step is limited by the time
            // between frames.
            State.LastDrawTimeStamp = CurrentTime;
            // Straight-line mapping from value to angle, e.g. range 0..100 over 270 degrees from
            // -135: value 50 gives 0 degrees.
            Angle = MinAngle + (AngleRange/(MaxVal-MinVal))*(State.CurrentVal-MinVal);
        }
        return Angle;
    }
}
