/*
 * Draws a bold text view as a title line above the view's own wrapped text lines, painting both
 * through the TextStyle in TS (outlined by default) instead of the base TextView drawing.
 * onMeasure computes the title and text start points and the line height into fields that onDraw
 * and DrawTitle read, so nothing lands in place before a measure pass. The title size is derived
 * from the paint size with GoldenCut, and the shared paint is switched to it and restored in
 * finally blocks.
 */
package com.jalnenix.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zenlenix.useful.GoldenCut;
import com.zenlenix.useful.TextSizeHelper;
import com.jalnenix.R;
import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.interfaces.ITextStylable;

public class TitleTextView extends TextView implements ITextStylable {
	private static int TextColor = 0xf6f6f6;
	private static int OutLineColor = 0x838383;

	private String Title = null;
	private TextStyle TS = new TextStyle();

	/**
	 * Scratch objects reused on each measure and draw: TxtR receives text bounds, TxtP is the
	 * moving pen position in onDraw.
	 */
	private Rect TxtR = new Rect();
	private Point TxtP = new Point();
	
	/**
	 * Written by onMeasure and read when drawing; all stay zero until the first measure.
	 */
	private Point TitleStart = new Point();
	private Point TextStart = new Point();
	private int TextLineHeight = 0;

	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		setTypeface(getTypeface(), Typeface.BOLD);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TitleTextView, 0, 0);

		// the attribute is defined as a string in the xml file
		String str = a.getString(0);
		// A missing attribute falls back to the title "Label".
		if (str != null) {
			SetTitle(str);
		} else {
			SetTitle("Label");
		}

		TS.SetTextStyle(TextStyle.OUTLINED);
		TS.SetTextColor(TextColor);
		TS.SetOutlineColor(OutLineColor);
	}

	public String GetTitle() {
		return Title;
	}

	/**
	 * Only repaints; the view size and title position from the last onMeasure stay until a new
	 * layout pass.
	 */
	public void SetTitle(String title) {
		Title = title;
		invalidate();
	}

	/**************************************************/
	// ITextStylable implementation
	//

	@Override
	public int GetTextStyle() {
		return TS.GetTextStyle();
	}

	@Override
	public void SetTextStyle(int TextStyle) {
		TS.SetTextStyle(TextStyle);
		postInvalidate();
	}

	@Override
	public int GetTextColor() {
		return TS.GetTextColor();
	}

	@Override
	public void SetTextColor(int TextColor) {
		TS.SetTextColor(TextColor);
		postInvalidate();
	}

	@Override
	public int GetOutlineColor() {
		return TS.GetOutlineColor();
	}

	@Override
	public void SetOutlineColor(int OutlineColor) {
		TS.SetOutlineColor(OutlineColor);
		postInvalidate();
	}

	//
	// ITextStylable
	/**************************************************/

	@Override
	public void SetTextSize(float Size) {
		// Changes only the size held by TS; onMeasure and GetTitleTextSize read the paint size,
		// which TextView.setTextSize controls.
		TS.SetTextSize(Size);
		postInvalidate();
	}

	@Override
	public float GetTextSize() {
		return TS.GetTextSize();
	}

	/**********************************************************/
	// Layout calculation (onMeasure)
	//

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// at this point the base text size has been measured.
		int TitleTextSize = GetTitleTextSize();

		TextPaint P = getPaint();
		float OldSize = P.getTextSize();
		// Ascent and line height are read at the base size, before the paint is switched to the
		// title size.
		int TextAscent = (int)(-P.ascent());
		TextLineHeight = (int)(P.descent() - P.ascent());
		
		int Width = 0, Height;

		int BaseLineHeight, TitleMargin, TextMargin;

		try {
			int Cnt = getLineCount(); // nr of lines
			Layout L = getLayout();
			String S = getText().toString();

			// get max line width
			for (int ix = 0; ix < Cnt; ix++) {
				int Start = L.getLineStart(ix);
				int End = L.getLineEnd(ix);
				String SubStr = S.substring(Start, End);
				// The text width ends as the widest layout line measured with getTextBounds.
				P.getTextBounds(SubStr, 0, SubStr.length(), TxtR);
				Width = Math.max(Width, TxtR.width());
			}

			BaseLineHeight = TextSizeHelper.GetTextBaselineHeight(P);				
			// The baseline height is split by GoldenCut: the small part margins the title, the
			// large part indents the text.
			TitleMargin = GoldenCut.GetSmallPart(BaseLineHeight);
			TextMargin = GoldenCut.GetLargePart(BaseLineHeight);
			
			// set font size to title size
			P.setTextSize(TitleTextSize); 

			// now we do the same calculations for the title line
			String Tmp = "Wg";
			// Without a title, the sample string still reserves a title row of real height.
			if (Title != null) {
				Tmp = Title;
			}
			P.getTextBounds(Tmp, 0, Tmp.length(), TxtR);
			
			// calculate title line start
			// and text start
			TitleStart.x = TitleMargin;
			// ascent is negative, so the title baseline sits one ascent below the top margin:
			// margin 5 and ascent -20 give y 25.
			TitleStart.y = (int) (TitleMargin - P.ascent());	
			
			// calculate text start
			TextStart.x = TextMargin;
			TextStart.y = TitleStart.y + TitleMargin + TextAscent;
			
			// Title bounds height plus one base line height per text line; margins are added after
			// the finally block.
			Height = TxtR.height() + TextLineHeight * Cnt;
			Width = Math.max(Width, TxtR.width());
		} finally {
			// restore the original font size
			P.setTextSize(OldSize);  
		}

		Height += TitleMargin * 2 + TextMargin;
		Width += TextMargin * 2;

		// make sure we return at least the measured height and width
		Height = Math.max(Height, getMeasuredHeight());
		Width = Math.max(Width, getMeasuredWidth());

		setMeasuredDimension(Width, Height);
	}

	// 
	// Layout calculation (onMeasure)
	/**********************************************************/

	private int GetTitleTextSize() {
		// the title size is the large golden cut part of the text size
		int TitleTextSize = 0;
		TextPaint P = getPaint();
		float Size = P.getTextSize();
		TitleTextSize = GoldenCut.GetLargePart((int) Size);
		
		return TitleTextSize;
	}

	@Override
	public void onDraw(Canvas C) {
		DrawTitle(C);

		TextPaint P = getPaint();

		int Cnt = getLineCount(); // nr of lines
		Layout L = getLayout();
		String S = getText().toString();

		// Reset to the text start on each draw, then moved down one line height per layout line.
		TxtP.set(TextStart.x, TextStart.y);

		for (int ix = 0; ix < Cnt; ix++) {
			int Start = L.getLineStart(ix);
			int End = L.getLineEnd(ix);
			String SubStr = S.substring(Start, End);
			TS.DrawString(SubStr, TxtP.x, TxtP.y, C, P, true);
			TxtP.y += TextLineHeight;
		}
	}

	private void DrawTitle(Canvas C) {
		// A null title draws nothing here, though onMeasure still reserves room for the sample
		// string.
		if (Title != null) {
			TextPaint P = getPaint();
			float OldSize = P.getTextSize();
			int TitleTextSize = GetTitleTextSize();
			try {
				P.setTextSize(TitleTextSize);
				TS.DrawString(Title, TitleStart.x, TitleStart.y, C, P, true);
			} finally {
				P.setTextSize(OldSize);
			}
		}
	}
}
