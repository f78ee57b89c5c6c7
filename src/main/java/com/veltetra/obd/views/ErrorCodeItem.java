/*
 * Draws one trouble-code row: a warning icon on the left, the code text at the top and a smaller
 * description under it. onMeasure sizes the texts first and derives the margin and the square icon
 * size from their heights. onLayout recomputes the same margin to centre the icon vertically and
 * place the texts to its right.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.useful.GoldenCut;
import com.veltetra.R;

public class ErrorCodeItem extends ViewGroup
{
	private TextView ErrorCode = null;
	private TextView Description = null;
	private ImageView Icon = null;
	public ErrorCodeItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		
		SetupUI();
	}
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		setBackgroundDrawable(null);
		
		ErrorCode = null;
		Description = null;
		Icon = null;	
	}
	public void SetCode(String Code)
	{
		ErrorCode.setText(Code);
	}
	public void SetDescription(String Desc)
	{
		Description.setText(Desc);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int WidthSpecs = widthMeasureSpec;
		int HeightSpecs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		ErrorCode.measure(WidthSpecs, HeightSpecs);
		Description.measure(WidthSpecs, HeightSpecs);
		
		
		// The margin scales with the code text height, so a larger font gets wider spacing;
		// onLayout derives it the same way.
		int Margin = GoldenCut.GetSmallPart(ErrorCode.getMeasuredHeight());
		
		HeightSpecs = MeasureSpec.makeMeasureSpec(GoldenCut.GetLargePart(ErrorCode.getMeasuredHeight() + Description.getMeasuredHeight() + Margin), MeasureSpec.EXACTLY);
		// The same exact spec is used for both axes, keeping the icon square.
		Icon.measure(HeightSpecs, HeightSpecs);
		
		int H = ErrorCode.getMeasuredHeight() + Description.getMeasuredHeight() + (2 * Margin);
		int W = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(W, H);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int Margin = GoldenCut.GetSmallPart(ErrorCode.getMeasuredHeight());
		int W = r - l;
		int H = b - t;
		
		int IcoSize = Icon.getMeasuredWidth();
		// The icon is centred vertically and set in from the left by the same amount: H 100 and
		// icon 60 give an offset of 20 and an icon spanning 20 to 80 on both axes.
		int IcoMargin = (H  - IcoSize) / 2;
		int IcoRight = IcoMargin + IcoSize;
		Icon.layout(IcoMargin, IcoMargin, IcoRight, IcoMargin + IcoSize);
		ErrorCode.layout(IcoRight + Margin, Margin, W - Margin, Margin + ErrorCode.getMeasuredHeight());
		// The description is anchored to the bottom edge and indented one margin further than the
		// code.
		Description.layout(IcoRight + (2 * Margin), H - Margin - Description.getMeasuredHeight(), W - Margin, H - Margin);
	}
	
	private void SetupUI()
	{
		ErrorCode = new TextView(getContext(), null);
		Description = new TextView(getContext(), null);
		Icon = new ImageView(getContext(), null);
		Icon.setBackgroundResource(R.drawable.warning);
		int BaseTextSize = 20;
		ErrorCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, BaseTextSize);
		// The code text is 20sp and the description takes GoldenCut's large part of that base
		// size.
		Description.setTextSize(TypedValue.COMPLEX_UNIT_SP, GoldenCut.GetLargePart(BaseTextSize));
		addView(ErrorCode);
		addView(Description);
		addView(Icon);
	}
}
