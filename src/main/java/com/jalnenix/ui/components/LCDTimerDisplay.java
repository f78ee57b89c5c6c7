package com.jalnenix.ui.components;

import android.graphics.Canvas;

/**
 * An LCD timer is an inherited class that is able to draw on a canvas LCD timer numbers (MM:SS)
 */
public class LCDTimerDisplay extends LCDDisplayBase
{
	/**
	 * Creates a LCDTimerDisplay for example a Stopwatch
	 */
	public LCDTimerDisplay()
	{		
		// Minutes take the two large digits and seconds the two small ones.
		int[] Layout = {LARGE_DIGIT, LARGE_DIGIT, SMALL_DIGIT, SMALL_DIGIT};
		super.SetLayout(Layout);
	}
	
	/**
	 * <p>Draws the Timer time onto the canvas. If either value is NEGATIVE then only unknown characters will be rendered
	 * (else clause in logic)
	 * </p>
	 * @param canvas the canvas to render the layout on
	 * @param MIN Minutes to render
	 * @param SEC Seconds to render
	 */
	public void Draw(Canvas canvas, int MIN, int SEC)
	{
		//negative values not allowed
		if (MIN >= 0 && SEC >= 0)
		{
			// Only the last two digits of the minutes are shown, so 125 minutes show as 25;
			// seconds are not checked against 59.
			Numbers[0] = (MIN / 10) % 10; //LARGE
			Numbers[1] = MIN % 10; //LARGE
			
			Numbers[2] = (SEC / 10) % 10; //SMALL
			Numbers[3] = SEC % 10; //SMALL
		}
		else
		{
			// A negative input shows the OFF glyph in every position rather than leaving positions
			// blank.
			Numbers[0] = -1;
			Numbers[1] = -1;
			Numbers[2] = -1;
			Numbers[3] = -1;
		}
		
		DoDraw(canvas, Numbers);
	}
}
