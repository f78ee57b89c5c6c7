/*
 * Provides an edit field with a smaller title drawn above its text. While focused, the EditText
 * draws itself below the title. While unfocused, the text lines, or a placeholder when the text is
 * empty, are drawn through a TextStyle instance at positions worked out in onMeasure. onMeasure
 * stores those positions and the line height in fields that the draw methods read, so drawing
 * depends on a prior measure pass. A registered IOnChangeListener hears of an edit only when focus
 * leaves the field after the text changed.
 */
package com.jalnenix.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.zenlenix.useful.GoldenCut;
import com.zenlenix.useful.TextSizeHelper;
import com.jalnenix.R;
import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.interfaces.ITextStylable;
import com.jalnenix.ui.navigation.interfaces.IOnChangeListener;

public class TitleEditTextView extends EditText implements ITextStylable, View.OnFocusChangeListener, TextWatcher
{
	private static int TextColor = 0xf6f6f6;
	private static int OutLineColor = 0x838383;

	private String Title = null;
	private TextStyle TS = new TextStyle();
	private Rect TxtR = new Rect();
	private Point TxtP = new Point();
	
	private Point TitleStart = new Point();
	private Point TextStart = new Point();
	
	private int TextLineHeight = 0;
	private boolean HasFocus = false;
	
	/**
	 * afterTextChanged sets this flag, and it is cleared when the change is reported on focus
	 * loss.
	 */
	private boolean TextHasChanged = false;
	
	private IOnChangeListener ChangeListener = null;
	
	/**
	 * If this is not null and the text is empty then
	 * this string is shown.
	 */
	private String EmptyText = null;
	
	public TitleEditTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		setTypeface(getTypeface(), Typeface.BOLD);				
		setBackgroundColor(0);
		setOnFocusChangeListener(this);
		
        // The first attribute of the TitleTextView styleable set supplies the title. Without it
        // the title is "Label".
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TitleTextView, 0, 0);
        String Text = arr.getString(0);
        if (Text != null)
        	SetTitle(Text);
        else
            SetTitle("Label");
        arr.recycle();
		
		TS.SetTextStyle(TextStyle.OUTLINED);
		TS.SetTextColor(TextColor);
		TS.SetOutlineColor(OutLineColor);	
		
		// 0xf6f6f6 minus 0x01000000 wraps to 0xFFF6F6F6, the same colour with full alpha, so the
		// EditText's own text, drawn while focused, is opaque.
		setTextColor(TextColor - 0x01000000);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		setBackgroundDrawable(null);
		Title = null;
		TS.Destroy();
		TS = null;
		TxtR = null;
		TxtP = null;
		TitleStart = null;
		TextStart = null;
		ChangeListener = null;
		EmptyText = null;
	}
	
	public void SetDigitsOnly()
	{
		// The input type allows decimals, but the DigitsKeyListener is created with sign and
		// decimal both off, so only digits are accepted.
		this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		this.setKeyListener(DigitsKeyListener.getInstance(false, false));
	}
	
	public void SetEmptyDisplayString(String S)
	{
		EmptyText = S;
		invalidate();
	}
	
	public String GetTitle()
	{
		return Title;
	}
	
	public void SetTitle(String title)
	{
		Title = title;
		invalidate();
	}
	
	public void SetOnChangeListener(IOnChangeListener Listener)
	{
		// A non-null listener also registers this view as its own TextWatcher, so edits set
		// TextHasChanged. Passing null unregisters it.
		ChangeListener = Listener;
		if (ChangeListener != null)
			addTextChangedListener(this);
		else
			removeTextChangedListener(this);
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
	public void onFocusChange(View v, boolean hasFocus) 
	{
		HasFocus = hasFocus;
		
		// A change is reported once per edit. The flag is cleared before the listener runs, and
		// nothing is reported when focus is gained or the text is unchanged.
		if (HasFocus == false && TextHasChanged)
		{
			TextHasChanged = false;
			if (ChangeListener != null)
				ChangeListener.OnValueChanged(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
		TextHasChanged = true;				
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// super.onMeasure runs first so that the layout, the line count and the default measured
		// size are available.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int TitleTextSize = GetTitleTextSize();
		
		final TextPaint P = getPaint();		
		// The paint is also used for drawing, so its size is switched to the title size below and
		// restored in the finally block.
		final float OldSize = P.getTextSize(); 
		// Ascent and line height are taken at the text size, before the switch to the title size.
		final int TextAscent = (int)(-P.ascent());
		TextLineHeight = (int)(P.descent() - P.ascent());
		
		int Width = 0, Height = 0;
		try
		{
			final int Cnt = getLineCount();
			final Layout L = getLayout();
			final String S = getText().toString();
			
			int Start, End;
			for (int i = 0; i < Cnt; i++)
			{
				Start = L.getLineStart(i);
				End = L.getLineEnd(i);
				
				// The width is that of the widest line, by its ink bounds.
				P.getTextBounds(S.substring(Start, End), 0, End - Start, TxtR);
				Width = Math.max(Width, TxtR.width());
			}
			
			final int BaseLineHeight = TextSizeHelper.GetTextBaselineHeight(P);
			final int TitleMargin = GoldenCut.GetSmallPart(BaseLineHeight);
			final int TextMargin = GoldenCut.GetLargePart(BaseLineHeight);
			
			P.setTextSize(TitleTextSize);
			// Without a title, "Wg" is measured so the title area still has a height.
			final String Tmp = (Title != null) ? Title : "Wg";
			P.getTextBounds(Tmp, 0, Tmp.length(), TxtR);
			
			TitleStart.x = TitleMargin;
			// Ascent is negative, so the title baseline sits TitleMargin plus the title ascent
			// below the top.
			TitleStart.y = (int)(TitleMargin - P.ascent());
			
			TextStart.x = TextMargin;
			// The first text baseline sits TitleMargin below the title baseline, plus the text
			// ascent.
			TextStart.y = TitleStart.y + TitleMargin + TextAscent; 
						
			// For example, title bounds 14 high, two lines of 30, TitleMargin 6 and TextMargin 10
			// give 14 + 60 + 12 + 10 = 96.
			Height = TxtR.height() + TextLineHeight * Cnt + TitleMargin * 2 + TextMargin; 
			Width = Math.max(Width, TxtR.width());
			
			Width += TextMargin * 2;
		}
		finally
		{
			P.setTextSize(OldSize);
		}		
		
		// The result is never smaller than what the EditText measured for itself.
		Height = Math.max(Height, getMeasuredHeight());
		Width = Math.max(Width, getMeasuredWidth());
		
		setMeasuredDimension(Width, Height);
	}

	private int GetTitleTextSize()
	{
		final TextPaint P = getPaint();
		final float Size = P.getTextSize();
		// The title size is GetLargePart of the current paint size in pixels, truncated to int.
		return GoldenCut.GetLargePart((int)Size);
	}
	
	@Override
	public void onDraw(Canvas C)
	{
		DrawTitle(C);
		
		// While focused, the EditText draws itself shifted down by the first line's gap from
		// baseline to bottom. The save and the restore in finally keep that translation from
		// reaching later drawing.
		if (HasFocus)
		{
			try
			{
				C.save();

				Layout L = this.getLayout();
				C.translate(0, L.getLineBottom(0) - L.getLineBaseline(0));
				super.onDraw(C);
			}
			finally
			{
				C.restore();
			}
		}
		else
		{
			// While unfocused, super.onDraw is skipped. Each layout line is drawn at TextStart and
			// the position moves down by TextLineHeight. EmptyText is drawn only when the text is
			// empty.
			TextPaint P = getPaint();		
			String S = this.getText().toString();
			
			TxtP.set(TextStart.x, TextStart.y);
			if (S.length() > 0)
			{
				int i, Cnt = getLineCount();
				Layout L = getLayout();
				int Start, End;		
				for (i = 0; i < Cnt; i++)
				{
					Start = L.getLineStart(i);
					End = L.getLineEnd(i);		
					TS.DrawString(S.substring(Start, End), TxtP.x, TxtP.y, C, P, true);
					TxtP.y += TextLineHeight;
				}
			}
			else if (EmptyText != null)
			{
				TS.DrawString(EmptyText, TxtP.x, TxtP.y, C, P, true);
			}
		}
	}
	
	private void DrawTitle(Canvas C)
	{
		if (Title != null)
		{
			TextPaint P = getPaint();
			// The title is drawn at the title size, and the paint's size is restored afterwards
			// even if drawing throws.
			float OldSize = P.getTextSize(); 
			int TitleTextSize = GetTitleTextSize();
			float F = TitleTextSize;
			try
			{
				P.setTextSize(F);			
				TS.DrawString(Title, TitleStart.x, TitleStart.y, C, P, true);			
			}
			finally
			{
				P.setTextSize(OldSize);
			}
		}
		
	}
}
