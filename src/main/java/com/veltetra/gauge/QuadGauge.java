package com.veltetra.gauge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import com.CydaLin.interfaces.IUnitConverter;
import com.zenlenix.useful.BitmapCache;
import com.veltetra.GlobalValues;

/**
 * Strategy implementation for line chart showing time development of a PID.
 *
 * The caller needs to update for every drawing cycle. The drawing algorithm
 * uses time to display data.
 */
public class QuadGauge extends GaugeRenderer
{
    
    /** Graphics to display as gauge frame */
    private Bitmap Frame = null;
    /** Graphics drawn over other parts of the gauge */
    private Bitmap Hilight = null;
    /** Geometrical parameters of the display window */
    private GaugeFactory.GaugeDisplay Display = null;
    /** Timescale representation. Number of pixels representing 1 second */
    private int PixelPerSec = 25;
    /** Width of graphic line representing data */
    private int PenWidth = 5;
    /** Background contains only a list of lines with defined step size */ 
    private Bitmap Background = null;

    /** Creates a line chart representation for a PID */
    public QuadGauge(IUnitConverter UnitConverter,
                     Bitmap GaugeFrame,
                     Bitmap GaugeHilight,
                     GaugeFactory.GaugeDisplay Display_)
    {
        super(UnitConverter);
        Frame = GaugeFrame;
        Hilight = GaugeHilight;
        Display = Display_;
    }
    
    /**
     * Updates the time diagram with defined point.
     *
     * @see com.veltetra.gauge.GaugeRenderer#DoSetValue(float, long, com.veltetra.gauge.GaugeStateData)
     */
    public void DoSetValue(float Val, long TimeStamp, GaugeStateData State)
    {
        int Y = Display.GetYCoordinate(Val);
        int X = GetCurrentX(TimeStamp, State);

        // A point is only added once X has moved more than one pen width past the last point,
        // which limits the array to one entry per pen width.
        if( X>(State.PolyLines[State.LastPos]+PenWidth) )
        {
            // horizontal line (two points)
            State.PolyLines[State.NextPos] = State.PolyLines[State.LastPos];
            State.PolyLines[State.NextPos+1] = State.PolyLines[State.LastPos+1];
            
            // vertical line (two points)
            State.NextPos+=2;
            State.PolyLines[State.NextPos] = X;
            State.PolyLines[State.NextPos+1] = Y;

            // prepare for next point
            State.LastPos = State.NextPos;
            // Writes wrap around the array so old segments are overwritten like a ring buffer;
            // NextPos stays a multiple of 4.
            State.NextPos = (State.NextPos+2) % State.PolyLines.length;
        }
    }

    /** Prepares internal data */
    public void InitStateData(GaugeStateData State)
    {
        // SetupBackground sets PolyLines and StartTime again right after this, so the zeros here
        // are only the starting values.
        State.PolyLines = null;
        State.LastPos = 0;
        State.NextPos = 0;
        State.StartTime = 0;
        SetupBackground(State);
    }

    /**
     * Draws the time diagram from background, frame and hilight
     *
     * @see com.veltetra.gauge.GaugeRenderer#DoDraw(android.graphics.Canvas, android.graphics.Rect, com.veltetra.gauge.GaugeStateData)
     */
    public void DoDraw(Canvas canvas, Rect R, GaugeStateData StateData)
    {
        if( Background==null ) return;
        long CurrentTime = SystemClock.uptimeMillis();
        // The chart scrolls with time, so its position comes from the clock and not from the
        // latest value.
        int OffsetX = GetCurrentX(CurrentTime, StateData);
        // The grid bitmap only ever shifts by less than one second, since its lines repeat every
        // PixelPerSec pixels.
        int CurrX = OffsetX % PixelPerSec;
        canvas.save();
        try
        {
            // frame
            canvas.translate(R.left, R.top);
            canvas.drawBitmap(Frame, 0, 0, P);
            canvas.save();
            // save without its own try: if a draw fails, the outer restore still pairs with the
            // first save only.
            canvas.clipRect(Display.DisplayRect);
            // background
            canvas.drawBitmap(Background, Display.DisplayRect.left-CurrX, Display.DisplayRect.top, P);
            // diagram
            canvas.translate(-OffsetX+Display.DisplayRect.centerX(), 0);
            MeterStyle Style1 = MeterStyle.GetInstance();
            P.setStyle(Paint.Style.FILL_AND_STROKE);
            P.setColor(Style1.ChartLineColor);
            canvas.drawLines(StateData.PolyLines, P);
            canvas.restore();
            // hilight
            if (Hilight != null)
            {
                canvas.drawBitmap(Hilight, 0, 0, P);
            }
        }
        finally
        {
            canvas.restore();
        }
    }

    /**
     * Returns the x coordinate of the given time.
     *
     * @param TimeStamp Time to calculate the x value for
     * @return x coordinate based on the point of given time
     */
    private final int GetCurrentX(long TimeStamp, GaugeStateData StateData)
    {
        // Milliseconds since start turned into pixels, e.g. 2000 ms at 25 px/s gives 50.
        return (int)((TimeStamp-StateData.StartTime)*PixelPerSec/1000.0f);
    }

    /**
     * Generates a string key for images to restore an image on request.
     *
     * @param Width Width of the background image
     * @param Height Height of the background image
     * @param BackgroundColor Background color
     * @param ReflineColor Color of the reference lines
     * @param ReflineWidth Width of the reference lines
     * @return String representation of the request parameters as key
     */
    private String GenerateKey(int Width,
                               int Height,
                               int BackgroundColor,
                               int ReflineColor,
                               int ReflineWidth)
    {
        // The values are joined with no separator, so different parameter sets can give the same
        // key and share a bitmap.
        return String.format("QG_%d%d%d%d%d", Width, Height, BackgroundColor, ReflineColor, ReflineWidth);
    }

    /**
     * Initializes the class with the default settings and cache key.
     */
    private void SetupBackground(GaugeStateData StateData)
    {
        // background window settings and parameters
        int Width = Display.DisplayRect.width();
        int Height = Display.DisplayRect.height();
        
        // image needs to have one extra pixel to avoid time scale shifting
        int BmpWidth = (Width/PixelPerSec + 2)*PixelPerSec + 1;
        int StrokeWidth = 3;

        // draw parameters
        MeterStyle Style1 = MeterStyle.GetInstance();
        int BkgColor = Style1.GetBackgoundColor().GetColor1();
        BitmapCache BC = BitmapCache.Instance();
        String Key = GenerateKey(BmpWidth, Height, BkgColor, Style1.ChartRefLineColor, StrokeWidth);
        // The shared cache lets gauges with the same size and colours reuse one grid bitmap.
        Background = BC.GetBitmap(Key);
        if( Background==null )
        {
            Background = Bitmap.createBitmap(BmpWidth, Height, GlobalValues.FAST_BMP);
            Canvas C = new Canvas(Background);
            // transparent background
            C.drawColor(Color.TRANSPARENT);
            P.setColor(Style1.ChartRefLineColor);
            P.setStyle(Paint.Style.STROKE);
            P.setStrokeWidth(StrokeWidth);
            for(int X=0; X<BmpWidth; X+=PixelPerSec)
            {
                C.drawLine(X, 0, X, Height, P);
            }
            BC.StoreBitmap(Key, Background);
        }
        
        // chart array
        StateData.PolyLines = new float[Width/PenWidth*4];
        StateData.NextPos = 0;
        
        // drawing
        P.setColor(Style1.ChartLineColor);
        P.setStyle(Paint.Style.STROKE);
        P.setStrokeWidth(PenWidth);
        
        // Time zero for the chart; every X position is measured from here.
        StateData.StartTime = SystemClock.uptimeMillis();
    }
}
