/*
 * Draws a label whose text is rendered line by line through a TextStyle instance instead of the
 * TextView's own drawing, so style, colour and outline colour come from that instance. When the
 * context is an IApplicationStyleProvider, the view subscribes to that style and copies either its
 * title or its normal settings on every change. Otherwise fixed outlined defaults are used.
 * Setters update the TextStyle and post a redraw, and onMeasure sets padding from the paint's text
 * height before the standard measurement runs.
 */
package com.jalnenix.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zenlenix.useful.GoldenCut;
import com.zenlenix.useful.TextSizeHelper;
import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.interfaces.ITextStylable;
import com.jalnenix.ui.widgets.interfaces.IApplicationStylable;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyleProvider;

public class TextStyleTextView extends TextView implements ITextStylable, IApplicationStylable
{
	/**
	 * These fallback colours are used only when the constructor finds no application style
	 * provider.
	 */
	private static int TextColor = 0xf6f6f6;
	private static int OutLineColor = 0x838383;
	
	// The application style
	private IApplicationStyle AppStyle = null;
	private TextStyle TS = new TextStyle();
	private boolean IsTitle = false;

	/**
	 * Scratch rect that getLineBounds fills for each line in onDraw.
	 */
	private Rect TxtR = new Rect();

	public TextStyleTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
        // Both the TextStyle and the TextView get 20sp, so the TextView's measurement and the
        // TextStyle's drawing start from the same size.
        TS.SetTextSize(TypedValue.COMPLEX_UNIT_SP, 20, context);
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		setTypeface(getTypeface(), Typeface.BOLD);
		setGravity(getGravity() | Gravity.CENTER_VERTICAL );
		
		if (context instanceof IApplicationStyleProvider)
			SetApplicationStyle((IApplicationStyleProvider)context);
		else
		{
			TS.SetTextStyle(TextStyle.OUTLINED);
			TS.SetTextColor(TextColor);
			TS.SetOutlineColor(OutLineColor);			
		}
	}
	
	public void SetIsTitleTextView(boolean Set)
	{
		// The style is reapplied only when the flag really changes. With no application style set,
		// OnAppstyleChanged does nothing, so the flag takes effect once a style is set.
		boolean Changed = IsTitle != Set;
		IsTitle = Set;
		if (Changed)
		{
			OnAppstyleChanged();
		}
	}
	
	public boolean IsTitleTextView()
	{
		return IsTitle;
	}
	
	@Override
	public int GetTextStyle() 
	{
		return TS.GetTextStyle();
	}

	@Override
	public void SetTextStyle(int textStyle) 
	{
		TS.SetTextStyle(textStyle);
		postInvalidate();
	}

	@Override
	public int GetTextColor() 
	{
		return TS.GetTextColor();
	}

	@Override
	public void SetTextColor(int textColor) 
	{
		TS.SetTextColor(textColor);
		postInvalidate();
	}

	@Override
	public int GetOutlineColor() 
	{
		return TS.GetOutlineColor();
	}

	@Override
	public void SetOutlineColor(int outlineColor) 
	{
		TS.SetOutlineColor(outlineColor);
		postInvalidate();
	}

	@Override
	public void SetTextSize(float Size) 
	{
		TS.SetTextSize(Size);
		postInvalidate();
	}

	@Override
	public float GetTextSize() 
	{
		return TS.GetTextSize();
	}
	
	@Override
	public void SetApplicationStyle(IApplicationStyleProvider Provider) 
	{
		SetApplicationStyle(Provider.GetApplicationStyle());
	}

	@Override
	public void SetApplicationStyle(IApplicationStyle AppStyle_) 
	{
		// A style set before this one stops calling this view.
		if (AppStyle != null) AppStyle.UnSubscribe(this);
		AppStyle = AppStyle_;
		// AppStyle_ must not be null, because Subscribe is called on it. The new style is applied
		// at once through OnAppstyleChanged.
		AppStyle.Subscribe(this);
		OnAppstyleChanged();
	}
	
	@Override
	public void OnAppstyleChanged() 
	{
		if (AppStyle != null)
		{
			// Title views take the title style, colour and outline colour, and other views take
			// the normal ones. Text size is not changed here.
			if (IsTitle)
			{
				TS.SetTextStyle(AppStyle.GetTitleTextStyle());
				TS.SetTextColor(AppStyle.GetTitleTextColor());
				TS.SetOutlineColor(AppStyle.GetTitleOutlineColor());
			}
			else
			{
				TS.SetTextStyle(AppStyle.GetTextStyle());
				TS.SetTextColor(AppStyle.GetTextColor());
				TS.SetOutlineColor(AppStyle.GetOutlineColor());				
			}
			this.postInvalidate();
		}
	}
	
	@Override
	public void onDraw(Canvas C)
	{
		// Nothing is drawn until a layout exists. super.onDraw is never called, so the text
		// appears only through TextStyle.DrawString, one substring per layout line, at that line's
		// left bound and baseline, with the enabled state passed through.
		int Cnt = getLineCount();
		if (Cnt <= 0 || getLayout() == null)
			return;
			
		Layout L = getLayout();
		String S = getText().toString();
		
		int TxtBaseline, Start, End;
		 
		TextPaint P = getPaint();
		for (int i = 0; i < Cnt; i++)
		{
			TxtBaseline = getLineBounds(i, TxtR);
			Start = L.getLineStart(i);
			End = L.getLineEnd(i);		
			TS.DrawString(S.substring(Start, End), TxtR.left, TxtBaseline, C, P, isEnabled());
		}		
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		final Paint P = getPaint();
		 
		// Padding is half of what GetTotalFromLargePart adds to the text height, and it is doubled
		// horizontally. For example, a height of 30 and a total of 48 give 9 top and bottom and 18
		// left and right. It is set before super.onMeasure so that the measurement includes it.
		final int TxtHeight = TextSizeHelper.GetStandardHeight(P);
		final int TotHeight =  GoldenCut.GetTotalFromLargePart(TxtHeight); 
		final int Padding = (TotHeight - TxtHeight)/2;
		 
		setPadding(Padding * 2, Padding, Padding * 2, Padding);
		 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
	}
}
