package com.jalnenix.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zenlenix.useful.GoldenCut;
import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.interfaces.ITextStylable;

/**
 * LCD Display base class that manages most of the drawing of a LCD like display, sub classes of this implements the functionality
 * of for example a LCDTimerDisplay or LCDDateDisplay
 */
public abstract class LCDDisplayBase implements ITextStylable
{
	/**
	 * Layout type for a large digit
	 */
	protected final int LARGE_DIGIT = 0;
	
	/**
	 * Layout type for a small digit
	 */
	protected final int SMALL_DIGIT = 1;
	
	/**
	 * Hold Indexing numbers to get render output etc, must be of same size as DigitLayout
	 */
	protected int[] Numbers = null;
	
	/**
	 * Holds the text style class with information about this classes Font
	 */
	private TextStyle TS = new TextStyle();
	
	/**
	 * Holds the LCD Digits layout, that is which digit should be big 
	 * and which ones should be small so this might for example be
	 * in a LCDDATE Digit
	 * {@code}
	 * LARGE, LARGE, LARGE, LARGE, SMALL, LARGE, LARGE, SMALL, LARGE, LARGE
	 * {@code}
	 */
	int[] DigitLayout = null;
	
	/**
	 * Holds the LCD Digit with the large digit information
	 */
	LCDdigit LargeDigit = new LCDdigit();
	
	/**
	 * Holds the LCD Digit with the small digit information
	 */
	LCDdigit SmallDigit = new LCDdigit();
		
	/**
	 * Holds the with of each large digit
	 */
	int LargeWidth = 0;
	
	/**
	 * Holds the with of each small digit
	 */
	int SmallWidth = 0;
	
	/**
	 * Holds a bitmap with all the large digits, Holds all 11 large digits in the following order
	 * OFF digit, then 0,1,2,3,4,5,6,7,8,9
	 */
	Bitmap LargeDigits = null;
	
	/**
	 * Holds a bitmap with all small digits, Holds all 11 small digits in the following order
	 * OFF digit, then 0,1,2,3,4,5,6,7,8,9
	 */
	Bitmap SmallDigits = null;
	
	/**
	 * Rectangle used for re-rendering actual digits
	 */
	Rect DigitRect = new Rect();
	
	/**
	 * Destroys this instance, leaving the object in an unusable state after the destruction
	 */
	public void Destroy()
	{
		// Fields are set to null after Destroy, so any later call fails with a
		// NullPointerException.
		Numbers = null;
		TS.Destroy();
		TS = null;
		DigitLayout = null;
		LargeDigit.Destroy();
		LargeDigit = null;
		LargeDigits = null;
		SmallDigit.Destroy();
		SmallDigit = null;
		SmallDigits = null;
		DigitRect = null;
	}
	
	protected void SetLayout(int[] Layout)
	{
		if (Layout == null || Layout.length == 0)
			throw new IllegalArgumentException("Layout array was empty");
		
		// Numbers is sized to match the layout, because DoDraw indexes both arrays by the same
		// position.
		Numbers = new int[Layout.length];
		this.DigitLayout = new int[Layout.length];
		System.arraycopy(Layout, 0, DigitLayout, 0, Layout.length);
	}
		
	public TextStyle GetTextStyleObject()
	{
		return TS;
	}
	
	public void SetTextStyleObject(TextStyle TS)
	{
		this.TS = TS;
	}
	
	public int GetWidth()
	{
		return GetTotalWidth();
	}
	
	public int GetHeight()
	{
		// Only valid after BuildCache has run, for example through SetPreferredSize; before that
		// LargeDigits is null.
		return LargeDigits.getHeight();
	}
	
	public void SetPreferredSize(int W, int H)
	{
		int i = W / Numbers.length;
		
		LargeDigit.SetPreferredSize(100, H);
		SmallDigit.SetPreferredSize(GoldenCut.GetLargePart(LargeDigit.GetWidth()), GoldenCut.GetLargePart(LargeDigit.GetHeight()));
		
		//Create largest large digit 
		int Tw = GetTotalWidth();
		// Scales the trial width of 100 by the ratio of the wanted width to the measured width,
		// then the loops below step one unit at a time until it fits exactly.
		i = (int)(100f * W / Tw);
		LargeDigit.SetPreferredSize(i, H);
		
		SmallDigit.SetPreferredSize(GoldenCut.GetLargePart(LargeDigit.GetWidth()), GoldenCut.GetLargePart(LargeDigit.GetHeight()));
		Tw = GetTotalWidth();
		
		// Shrinks until the total fits, then grows until it reaches or exceeds W; the final step
		// back below can leave the display narrower than W.
		while (Tw > W)
		{
			i--;
			LargeDigit.SetPreferredSize(i, H);
			SmallDigit.SetPreferredSize(GoldenCut.GetLargePart(LargeDigit.GetWidth()), GoldenCut.GetLargePart(LargeDigit.GetHeight()));
			Tw = GetTotalWidth();
		}
		
		while (Tw < W)
		{
			i++;
			LargeDigit.SetPreferredSize(i, H);
			SmallDigit.SetPreferredSize(GoldenCut.GetLargePart(LargeDigit.GetWidth()), GoldenCut.GetLargePart(LargeDigit.GetHeight()));
			Tw = GetTotalWidth();
		}
		
		//Take one back
		i--;
		LargeDigit.SetPreferredSize(i, H);
		SmallDigit.SetPreferredSize(GoldenCut.GetLargePart(LargeDigit.GetWidth()), GoldenCut.GetLargePart(LargeDigit.GetHeight()));
		BuildCache();
	}
	
	@Override
	public int GetTextStyle()
	{
		return TS.GetTextStyle();
	}
	
	@Override
	public void SetTextStyle(int textStyle)
	{
		// Other styles are ignored; OUTLINED turns on the outline in BuildCache.
		if (textStyle == TextStyle.NORMAL || textStyle == TextStyle.OUTLINED)
		{
			TS.SetTextStyle(textStyle);
			BuildCache();
		}
	}
	
	@Override
	public int GetTextColor()
	{
		return TS.GetTextColor();
	}
	
	@Override
	public void SetTextColor(int textColor)
	{
		if (TS.GetTextColor() != textColor)
		{
			TS.SetTextColor(textColor);
			BuildCache();
		}
	}
	
	@Override
	public int GetOutlineColor()
	{
		return TS.GetOutlineColor();
	}
	
	@Override
	public void SetOutlineColor(int outlineColor)
	{
		if (TS.GetOutlineColor() != outlineColor)
		{
			TS.SetOutlineColor(outlineColor);
			BuildCache();
		}
	}
	
	@Override
	public void SetTextSize(float Size)
	{
		// The cached bitmaps are rebuilt at the new digit sizes.
		LargeDigit.SetHeight((int)Size);
		SmallDigit.SetHeight(GoldenCut.GetLargePart(LargeDigit.GetHeight()));
		BuildCache();
	}
	
	@Override
	public float GetTextSize()
	{
		return LargeDigits.getHeight();
	}
	
	private void BuildCache()
	{
		LargeDigit.EnableOutline(TS.GetTextStyle() == 2, TS.GetTextColor(), TS.GetOutlineColor());
		SmallDigit.EnableOutline(TS.GetTextStyle() == 2, TS.GetTextColor(), TS.GetOutlineColor());
		LargeWidth = BuildCache(LargeDigit, true);
		SmallWidth = BuildCache(SmallDigit, false);
	}
	
	/**
	 * Renders a LCD Base class like object
	 * @param canvas
	 *            the canvas object to render on
	 * @param IndexNbr
	 *            Index values to look up which value to render
	 */
	protected void DoDraw(Canvas canvas, int[] IndexNbr)
	{
		Rect Dst = new Rect();
		int X = 0;
		
		for (int i = 0; i < DigitLayout.length; i++)
		{
			boolean Large = IsLargeDigit(DigitLayout[i]);
			Rect R;
			
			// An index of -1 picks the OFF glyph and -2 or lower skips drawing, but the X advance
			// below still runs, so the space stays reserved.
			if (IndexNbr[i] >= -1)
			{
				R = GetIconRect(IndexNbr[i], Large);
				Dst.set(R);
				Dst.offsetTo(X, 0);
				
				if (Large)
					canvas.drawBitmap(LargeDigits, R, Dst, null);
				else
					canvas.drawBitmap(SmallDigits, R, Dst, null);
			}
			
			// Steps by digit spacing between glyphs of the same size, or by width plus margin
			// where large and small digits meet; the last digit counts as same-size.
			X += GetOffset(Large, (i + 1 < DigitLayout.length) ? Large == IsLargeDigit(DigitLayout[i + 1]) : true);
		}
	}
	
	private int GetOffset(boolean Large, boolean SameAsLast)
	{
		// SameAsLast is true when the next digit has the same size as this one, not the previous
		// one.
		return SameAsLast ? (Large ? LargeDigit.GetDigitSpacing() : SmallDigit.GetDigitSpacing())
			: (Large ? (LargeDigit.GetWidth() + LargeDigit.GetDigitMargin())
				: (SmallDigit.GetWidth() + SmallDigit.GetDigitMargin()));
	}
	
	private int GetTotalWidth()
	{
		int AccLength = 0;
		
		boolean Large;
		for (int i = 0; i < DigitLayout.length; i++)
		{
			Large = IsLargeDigit(DigitLayout[i]);
			AccLength += GetOffset(Large, (i + 1 < DigitLayout.length) ? Large == IsLargeDigit(DigitLayout[i + 1]) : true);
		}
		
		// Removes the trailing spacing added for the last digit and adds its real width, so the
		// total ends at the glyph edge.
		Large = IsLargeDigit(DigitLayout[DigitLayout.length - 1]);
		AccLength -= GetOffset(Large, true);
		
		return (AccLength + (Large ? LargeDigit.GetWidth() : SmallDigit.GetWidth()));
	}
		
	private int BuildCache(LCDdigit Digit, boolean Large)
	{
		if (Digit.GetHeight() < 1)
			return 0;
		
		int Spacing = Digit.GetWidth();
		// There are eleven glyph cells laid side by side, OFF first and then 0 through 9, so cell
		// n+1 holds digit n.
		int BmpWidth = Spacing * 11;
		Bitmap bmp;
		if (Large)
		{
			if (LargeDigits != null)
			{
				// The old bitmap is recycled before it is replaced, so nothing may keep a
				// reference to the previous LargeDigits or SmallDigits.
				LargeDigits.recycle();
				LargeDigits = null;
			}
			
			LargeDigits = Bitmap.createBitmap(BmpWidth, Digit.GetHeight(), Bitmap.Config.ARGB_8888);
			bmp = LargeDigits;
		}
		else
		{
			if (SmallDigits != null)
			{
				SmallDigits.recycle();
				SmallDigits = null;
			}
			
			SmallDigits = Bitmap.createBitmap(BmpWidth, Digit.GetHeight(), Bitmap.Config.ARGB_8888);
			bmp = SmallDigits;
		}
		
		bmp.eraseColor(0);
		Canvas c = new Canvas(bmp);
		
		// Index -1 draws the OFF glyph into cell 0, which matches the (Num + 1) offset in
		// GetIconRect.
		for (int i = -1; i < 10; i++)
		{
			Digit.DrawDigit(c, i);
			c.translate(Spacing, 0);
		}
		
		return Spacing;
	}
	
	private Rect GetIconRect(int Num, boolean Large)
	{
		int Start;
		
		if (Large)
		{
			// For example, Num 3 with a width of 20 selects x from 80 to 100.
			Start = (Num + 1) * LargeWidth;
			DigitRect.set(Start, 0, Start + LargeWidth, LargeDigits.getHeight());
		}
		else
		{
			Start = (Num + 1) * SmallWidth;
			DigitRect.set(Start, 0, Start + SmallWidth, SmallDigits.getHeight());
		}
		
		return DigitRect;
	}
	
	private boolean IsLargeDigit(int Type)
	{
		boolean isLarge = true;
		
		switch (Type)
		{
			case LARGE_DIGIT:
				isLarge = true;
				break;
			
			case SMALL_DIGIT:
				isLarge = false;
				break;
			
			// Any type it does not recognize is treated as a large digit.
			default:
				isLarge = true;
				break;
		}
		
		return isLarge;
	}
}
