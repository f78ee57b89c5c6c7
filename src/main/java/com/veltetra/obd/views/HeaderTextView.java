/*
 * Header strip that draws one frame of a horizontal LED sprite sheet, followed by a line of text.
 * Three public calls pick the frame and trigger a redraw. The font size is stepped each draw so
 * the text height tracks three quarters of the LED height.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.veltetra.R;

class HeaderTextView extends View
{
	
	private Paint P = new Paint();
	private String Text = "";
	private Bitmap Led = null;
	private int LedColor = 0;
	
	/**
	 * Frame index in the leds drawable. Frames are squares whose side is the bitmap height, laid
	 * side by side.
	 */
	private static final int SHOW_GREEN_LED = 0;
	private static final int SHOW_YELLOW_LED = 1;
	private static final int SHOW_RED_LED = 2;

	
	public HeaderTextView(Context context)
	{
		super(context);
		SetFontSize();
	}
	
	public void setText(String Text)
	{
		this.Text = Text;
		invalidate();
	}
	
	public void ShowGreenLed()
	{
		LedColor = SHOW_GREEN_LED;
		invalidate();
	}
	
	public void ShowYellowLed()
	{
		LedColor = SHOW_YELLOW_LED;
		invalidate();
	}
	
	public void ShowRedLed()
	{
		LedColor = SHOW_RED_LED;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The height is 11/9 of the taller of the text and the LED, which leaves padding. The
		// width is whatever the parent spec offers.
		int MinHeight = Math.max(GetTextHeight(), GetLed().getHeight()) * 11 / 9;
		
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MinHeight);
	}
	
	private Rect TmpR = new Rect();
	private Rect TmpDst = new Rect();
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Resized on every draw, since the text and the view width may have changed.
		SetFontSize();
		
		Bitmap Bmp = GetLed();
		TmpR.set(0, 0, Bmp.getHeight(), Bmp.getHeight());
		TmpDst.set(TmpR);
		TmpR.offset(LedColor * TmpR.height(), 0);
		
		// The LED is shifted right by a third of its side and centred vertically.
		TmpDst.offset(TmpR.width() / 3, (getHeight() - TmpDst.height()) / 2);
		canvas.drawBitmap(Bmp, TmpR, TmpDst, P);
		
		P.setColor(Color.rgb(255, 255, 255));
		int H = GetTextHeight();
		// For text of height H, a baseline at (height+H)/2 centres it vertically.
		int TxtBottom = (getHeight() + H) / 2;
		
		canvas.drawText(Text, TmpDst.right + H, TxtBottom, P);
	}
	
	private int GetTextHeight()
	{
		return GetTextRect().height();
	}
	
	private Rect GetTextRect()
	{
		Rect R = new Rect();
		P.getTextBounds(Text, 0, Text.length(), R);
		
		// Heights under 20 are raised to 20, so even empty text measures as 20 tall.
		if(R.height() < 20)
			R.bottom = R.top + 20;
		
		return R;
	}
	
	private Bitmap GetLed()
	{
		if(Led == null)
			Led = BitmapFactory.decodeResource(getResources(), R.drawable.leds);
		
		return Led;
	}
	
	private void SetFontSize()
	{
		// The target text height is three quarters of the LED height. Width is capped at the view
		// width less twice that target.
		int MinLedHeight = GetLed().getHeight() * 3 / 4;
		
		Rect R = GetTextRect();
		if(Text.length() > 0)
		{
			int SafetyCnt = 0;
			int W = getWidth() - MinLedHeight * 2;
			// Grows one unit at a time while too short and narrow enough, then shrinks while too
			// tall. Each loop is capped at 20 steps, so one call moves the size at most 20 either
			// way.
			while(R.height() < MinLedHeight && R.width() < W && SafetyCnt < 20)
			{
				P.setTextSize(P.getTextSize() + 1);
				R = GetTextRect();
				SafetyCnt ++;
			}
			
			SafetyCnt = 0;
			while(R.height() > MinLedHeight && SafetyCnt < 20)
			{
				P.setTextSize(P.getTextSize() - 1);
				R = GetTextRect();
				SafetyCnt ++;
			}
		}
	}
}
