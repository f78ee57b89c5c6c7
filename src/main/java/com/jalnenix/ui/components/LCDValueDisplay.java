package com.jalnenix.ui.components;

import android.graphics.Canvas;

/**
 * An LCD Value Display is an inherited class that is able to draw on a canvas LCD digital numbers.
 * Values with more digits than the display holds are cut off.
 */
public class LCDValueDisplay extends LCDDisplayBase
{
	/**
	 * Creates a LCDValueDisplay for showing a value
	 * @param NbrDigits Number of digits that the display should have, at least 2
	 */
	public LCDValueDisplay(int NbrDigits)
	{
		//Make sure we at least have 2 digits available 
		int[] Layout = new int[Math.max(2, NbrDigits)];
		
		for (int i = 0; i < Layout.length; i++)
			Layout[i] = LARGE_DIGIT;
		
		super.SetLayout(Layout);
	}
	
	/**
	 * <p>Draws the Value onto a canvas: valid values are from positive 0 up to "infinity"
	 * </p>
	 * @param canvas the canvas to render the layout on
	 * @param Value to render: negative values will render the OFF digit in every position, anything above will just be rendered, if the value 
	 * has more digits than supported this digit part will be cut off
	 */
	public void Draw(Canvas canvas, int Value)
	{
		// A negative value shows OFF in every position, while zero falls to the else branch below.
		if (Value < 0)
		{
			//negative values not allowed
			for (int i = Numbers.length - 1; i > -1; i--)
				Numbers[i] = -1;
		}
		else
		{
			for (int i = Numbers.length - 1; i > -1; i--)
			{
				// Positions to the left of the highest digit are left blank; the rightmost one
				// always shows a digit, so Value 0 shows a single 0.
				if (Value < 1 && i < Numbers.length - 1)
					Numbers[i] = -2; //Do not draw this number
				else
				{
					// Digits fill from the right; once the positions run out, any higher digits
					// are dropped, so 12345 on three digits shows 345.
					Numbers[i] = Value % 10;
					Value /= 10;
				}
			}
		}
		
		DoDraw(canvas, Numbers);
	}
}
