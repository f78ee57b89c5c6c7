package com.veltetra.gauge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.CydaLin.interfaces.IUnitConverter;

public class ValueGauge extends GaugeRenderer
{
	//
	// The frame to render
	private Bitmap Frame = null;
	//
	// the hilight
	private Bitmap Hilight = null;
	//
	// The value rectangle
	private Rect ValueRect = null;
	//
	// The size of the text
	private float ValueTextSize = -1;
	//
	// The format for the text
	private String Format = null;

	public ValueGauge(IUnitConverter UnitConverter,
					  Bitmap GaugeFrame,
					  Bitmap GaugeHilight,
					  GaugeFactory.GaugeDisplay Display,
					  int NbrDecimals)
	{
		super(UnitConverter);
		Frame = GaugeFrame;
		Hilight = GaugeHilight;
		ValueRect = Display.ValueRect;
		ValueTextSize = Display.ValueTextSize;
		// Builds a format such as "%.2f" from NbrDecimals; a negative count is clamped to 0,
		// giving "%.0f".
		Format = String.format("%%.%df", Math.max(NbrDecimals, 0));
	}
	//
	// Set the value
	@Override
	public void DoSetValue(float Val, long TimeStamp, GaugeStateData State)
	{
		State.CurrentVal = Val;
	}
	//
	// Initialize the gauge state data
	@Override
	public void InitStateData(GaugeStateData State) 
	{
		State.CurrentVal = 0.0f;
	}
	//
	// Do the draw
	@Override
	public void DoDraw(Canvas canvas, Rect R, GaugeStateData StateData) 
	{
		// Paired with restore in the finally block so the translate never leaks into later gauges
		// drawn on the same canvas.
		canvas.save();
		try
		{
			canvas.translate(R.left, R.top);
			canvas.drawBitmap(Frame, 0.0f, 0.0f, P);
			// Render the value
			if (!NoData)
			{
				MeterStyle Style = MeterStyle.GetInstance();
				Style.SetUpValueText(P, ValueTextSize);
				// The text is positioned at the centre x and bottom of ValueRect, in coordinates
				// relative to the translated gauge origin.
				canvas.drawText(String.format(Format, StateData.CurrentVal),
							    ValueRect.centerX(),
								ValueRect.bottom,
								P);
			}
			// draw the hilight
			if (Hilight != null)
			{
				// The highlight is drawn last so it sits over both the frame and the value text.
				canvas.drawBitmap(Hilight, 0.0f, 0.0f, P);
			}
		}
		finally
		{
			canvas.restore();
		}
	}
}
