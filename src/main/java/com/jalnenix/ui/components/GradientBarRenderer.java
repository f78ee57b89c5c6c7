package com.jalnenix.ui.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Renders a gradient bar, suitable to show deviations around an Average value.
 */
public class GradientBarRenderer
{
	/**
	 * One Paint is reused for every segment, so each draw call sets its color just before drawing.
	 */
	private Paint paint = new Paint();
	private float Max = 100;
	private float Min = 0;
	private float Average = 0;
	
	private int LedSegmentWidth = 0;
	private int LedSegmentHeight = 0;
	private Rect SementRect = new Rect();
	
	/**
	 * Current Segment Color
	 */
	private int SegmentColor = 0xFF00FF00;
	
	/**
	 * Holds number of Segments
	 */
	private int SegmentCnt = 0;
	
	private float[] HSV = new float[3];
	
	private boolean ColorSegments = true;
	private boolean ReversedGradient = false;
	private float AverageHue = 82;
	
	/**
	 * Creates the GradienBarRenderer
	 */
	public GradientBarRenderer()
	{
		// Saturation and value stay at 1 for every segment; only the hue in HSV[0] changes per
		// segment.
		HSV[1] = 1;
		HSV[2] = 1;
	}
	
	/**
	 * Sets the Minimum and maximum value that this renderer
	 * can handle. All out of range values will be clamped
	 * to this range. Min must be less than Max
	 * @param Min Minimum value
	 * @param Max Maximum value
	 */
	public void SetMinMax(float Min, float Max)
	{
		if (Min >= Max)
			throw new IllegalArgumentException();
		
		this.Min = Min;
		this.Max = Max;
	}
	
	/**
	 * Gets Gradient minimum
	 * @return
	 */
	public float GetMin()
	{
		return Min;
	}
	
	/**
	 * Get Gradient Maximum
	 * @return
	 */
	public float GetMax()
	{
		return Max;
	}
	
	/**
	 * Sets the Average of this gradinet bar, this average value is will have a green LED renderes if color segments are enabled
	 * @param Average The Average of the gradient bar, Average >= Min and Average <= Max
	 */
	public void SetAverage(float Average)
	{
		if (Average < Min || Average > Max)
			throw new IllegalArgumentException();
		
		this.Average = Average;
	}
	
	/**
	 * Set The Hue in HSV Color, to use for the segment that is at the Average.
	 * AverageHue must be between 10 and 110.
	 * @param AverageHue The Hue to use for the Average mark
	 */
	public void SetAverageHue(float AverageHue)
	{
		if (AverageHue < 10 || AverageHue > 110)
			throw new IllegalArgumentException();
		
		this.AverageHue = AverageHue;
	}
	
	/**
	 * Sets the Gradient to reversed if desired, so that the bar will go from red to green and not the other way around.
	 * @param Reverse
	 *            true for reversed gradient
	 *            False for default gradient
	 */
	public void ReverseGradient(boolean Reverse)
	{
		ReversedGradient = Reverse;
	}
	
	/**
	 * Enables Color Segments, that is colored segments that are in active led range
	 * @param Enable
	 *            true to enable this
	 *            false otherwise
	 */
	public void EnableSegmentColor(boolean Enable)
	{
		this.ColorSegments = Enable;
	}
	
	/**
	 * Gets the Y coordinate that the value is at within the segments of the last rendered bar,
	 * measured up from the bottom edge as Render stacks them, for possible use if for example an
	 * image is to be rendered on top of this gradient bar.
	 * @param Value The value to get the y coordinate for
	 * @return the Y coordinate for the value
	 */
	public int GetValueYCoordinate(float Value)
	{
		Value = ClampValue(Value);
		
		// Maps Value onto segment units, then the doubling and +1 land on the center of that
		// segment, because each segment is followed by a gap of the same height.
		float Y = (float)SegmentCnt * (Value - Min) / (Max - Min);
		Y = Y * 2 + 1;
		
		return (int)(Y * LedSegmentHeight + 0.5);
	}
	
	/**
	 * Renders the actual gradient bar
	 * 
	 * @param canvas
	 *            The Canvas to render the Gradient bar on
	 * @param Value
	 *            The Current Value to render
	 * @param Width
	 *            The width of this gradient bar
	 * @param Height
	 *            The Hight of this gradient bar
	 */
	public void Render(Canvas canvas, float Value, int Width, int Height)
	{
		CalcLedsize(Width, Height);
		
		paint.setStyle(Paint.Style.FILL);
		Value = ClampValue(Value);
		
		// Truncates toward zero, so a value just below a segment boundary leaves that segment
		// dark; the loop still draws segment 0 even at Min.
		int NbrSegments = (int)((float)SegmentCnt * (Value - Min) / (Max - Min));
		float LastColorVal = 0;
		
		if (ColorSegments)
		{
			// Per-segment value step; with Min 0, Max 100 and 10 segments each step is 10.
			LastColorVal = (Max - Min) / (float)SegmentCnt;
		}
		else
		{
			CalcSegmentColor(Value);
			paint.setColor(SegmentColor);
		}
		
		for (int i = 0; i <= NbrSegments; i++)
		{
			if (ColorSegments)
			{
				// The value at the segment: Min plus i steps.
				CalcSegmentColor(Min + i * LastColorVal);
				paint.setColor(SegmentColor);
			}
			
			// Segments stack upward from the bottom edge with a one-segment gap between them;
			// segment 0 is one segment height above Height.
			SementRect.offsetTo(0, Height - (i * 2 + 1) * LedSegmentHeight);
			canvas.drawRect(SementRect, paint);
		}
	}
	
	private void CalcSegmentColor(float Value)
	{
		Value = ClampValue(Value);
		
		// Both gradients give AverageHue at the average; the formulas below would divide zero by
		// zero there when the average sits at Min or Max.
		if (Value == Average)
			HSV[0] = AverageHue;
		else if (ReversedGradient)
		{
			if (Value > Average)
				HSV[0] = 120 - (120 - AverageHue) * (1 - (Value - Average) / (Max - Average));
			else
				HSV[0] = AverageHue * (1 - (Average - Value) / (Average - Min));
		}
		else
		{
			// The default gradient runs from hue 120 at Min, through AverageHue at Average, to hue
			// 0 at Max.
			if (Value < Average)
				HSV[0] = AverageHue + (120 - AverageHue) * ((Average - Value) / (Average - Min));
			else
				HSV[0] = AverageHue * (1 - (Value - Average) / (Max - Average));
		}
		
		SegmentColor = Color.HSVToColor(255, HSV);
	}
	
	private void CalcLedsize(int Width, int Height)
	{
		// One segment-plus-gap pair per 10 pixels; a Height under 10 gives SegmentCnt 0 and the
		// divisions that follow divide by zero.
		SegmentCnt = Height / 10;
		// Each segment and each gap gets half of a 10-pixel slot, for example Height 200 gives 20
		// segments of 10 pixels each.
		LedSegmentHeight = (int)((float)Height / ((float)SegmentCnt * 2));
		LedSegmentWidth = Width;
		SementRect.set(0, 0, LedSegmentWidth, LedSegmentHeight);
	}
	
	private float ClampValue(float Value)
	{
		return Math.max(Min, Math.min(Value, Max));
	}
}
