package com.veltetra.gauge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.CydaLin.interfaces.IUnitConverter;

/** Abstract base for gauge renderers */
public abstract class GaugeRenderer
{
    /** Use this paint for drawing*/
    protected Paint P = new Paint();

    /** The class can know the data status */
    protected boolean NoData = true;
    
    /**
     * Every incoming value goes through this converter before the subclass sees it.
     */
    IUnitConverter Converter = null;

    public GaugeRenderer(IUnitConverter UnitConverter)
    {
        Converter = UnitConverter;
    }
    
    /**
     * Draws the gauge on the given canvas.
     *
     * @param NoData If TRUE, the drawing shows that the gauge has
     *                       no recent data.
     */
    public void DrawGauge(Canvas canvas, Rect R, GaugeStateData State, boolean NoData)
    {
        // The flag is stored before DoDraw so subclasses can read it while drawing.
        this.NoData = NoData;
        DoDraw(canvas, R, State);
        if( NoData )
        {
            MeterStyle Style = MeterStyle.GetInstance();
            Style.SetUpNoDataText(P, R);
            Rect TextR = new Rect();
            P.getTextBounds(Style.NoDataText, 0, Style.NoDataText.length(), TextR);
            // Moves the text bounds to start at 0,0, then centres them in R; drawText takes the
            // bottom as the baseline.
            TextR.offset(-TextR.left, -TextR.top);
            TextR.offsetTo( R.centerX()-TextR.centerX(),  R.centerY()-TextR.centerY());
            canvas.drawText(Style.NoDataText, TextR.left, TextR.bottom, P);
        }
    }

    public abstract void DoDraw(Canvas canvas, Rect R, GaugeStateData State);

    /**
     * Sets the target value of the gauge.
     *
     * @param Val New target value
     * @param TimeStamp Value time
     */
    public void UpdateValue(float Val, long TimeStamp, GaugeStateData State)
    {
        // Display clamping and scaling in subclasses work on converted units, not on raw values.
        Val = Converter.ConvertToDisplayUnit(Val);
        DoSetValue(Val, TimeStamp, State);
    }
    
    public abstract void DoSetValue(float Val, long TimeStamp, GaugeStateData State);

    /** Initializes the given state data for this renderer */
    public abstract void InitStateData(GaugeStateData State);

}
