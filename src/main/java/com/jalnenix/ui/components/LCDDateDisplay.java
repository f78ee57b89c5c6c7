package com.jalnenix.ui.components;

import android.graphics.Canvas;

/**
 * An LCD date is an inherited class that is able to draw on a canvas LCD date numbers.
 <br> The Date layout is one of
 * <pre>
 * YYYY-MM-DD
 * YY-MM-DD
 * </pre>
 */
public class LCDDateDisplay extends LCDDisplayBase
{
	boolean FullYearDate = false;
	
	/**
	 * Creates a LCDDateDisplay for showing a date of the format YY-MM-DD or YYYY-MM-DD
	 * @param FullYear
	 *            True to get date format of YYYY-MM-DD
	 *            False to get date format YY-MM-DD
	 */
	public LCDDateDisplay(boolean FullYear)
	{
		// Sets up ten or eight positions that are all large; the dash slots use the OFF digit
		// instead of a separate glyph.
		FullYearDate = FullYear;
		int DigitCnt = FullYearDate ? 10 : 8;
		int[] Layout = new int[DigitCnt];
		
		for (int i = 0; i < Layout.length; i++)
			Layout[i] = LARGE_DIGIT;
		
		super.SetLayout(Layout);
	}
	
	/**
	 * <p>Draws the date onto the canvas, due the the fact that the Java/Android date format differs
	 * a bit from what people are used to (1900 for year, between 0 and 11 for month etc).
	 * This method expects the date in normal counter from -> Year is actual year, Month is between 1 and 12,
	 * day between 1 and 31 (depending on month of course).
	 * <br> An example to convert a Java GregorianCalendar to valid values, while drawing you simply do
	 * <pre><code>
	 * Draw(myCanvas, GregorianCal.get(GregorianCalendar.YEAR), 
	 * 	GregorianCal.get(GregorianCalendar.MONTH) + 1, 
	 * 	GregorianCal.get(GregorianCalendar.DATE));
	 * </code></pre>
	 * </p>
	 * @param canvas the canvas to render the layout on
	 * @param Year Actual year this value will be drawn both 2 or 4 digits depending on setting, if 2 digits
	 * it wont show 19 for 1975 it will show 75.
	 * @param Month Normal human counted month (januari is 1 decemer is 12)
	 * @param Day Normal human counted Day 1 is first day
	 */
	public void Draw(Canvas canvas, int Year, int Month, int Day)
	{
		SetUpNumbers(Year, Month, Day);
		DoDraw(canvas, Numbers);
	}
	
	private void SetUpNumbers(int Year, int Month, int Day)
	{
		if (FullYearDate)
			Format4DigitYear(Year, Month, Day);
		else
			Format2DigitYear(Year, Month, Day);
	}
	
	private void Format4DigitYear(int Year, int Month, int Day)
	{
		// Each digit is subtracted after it is taken, so 1975 yields 1, 9, 7, 5; years beyond 9999
		// lose their leading digits.
		Numbers[0] = (Year / 1000) % 10;
		Year -= Numbers[0] * 1000;
		Numbers[1] = (Year / 100) % 10;
		Year -= Numbers[1] * 100;
		Numbers[2] = (Year / 10) % 10;
		Year -= Numbers[2] * 10;
		Numbers[3] = Year % 10;
		Numbers[4] = -1; //Dash
		// Month and day always take two digits, with a leading zero when they are below 10, so 3
		// shows as 03.
		Numbers[5] = Month / 10;
		Numbers[6] = Month % 10;
		Numbers[7] = -1; //Dash
		Numbers[8] = Day / 10;
		Numbers[9] = Day % 10;
	}
	
	private void Format2DigitYear(int Year, int Month, int Day)
	{
		// Keeps only the last two digits of the year, so 1975 becomes 75 and 2005 becomes 05.
		Year -= (Year / 1000) * 1000;
		Year -= (Year / 100) * 100;
		Numbers[0] = Year / 10;
		Year -= Numbers[0] * 10;
		Numbers[1] = Year % 10;
		Numbers[2] = -1; //Dash
		Numbers[3] = Month / 10;
		Numbers[4] = Month % 10;
		Numbers[5] = -1; //Dash
		Numbers[6] = Day / 10;
		Numbers[7] = Day % 10;
	}
}
