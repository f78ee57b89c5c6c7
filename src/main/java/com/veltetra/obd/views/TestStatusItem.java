/*
 * Shows one onboard test as a row with its name on the left and a square status icon on the right.
 * UpdateStatus picks a check icon for completed tests and an hourglass for pending ones, and shows
 * no icon and appends " (n/a)" for unavailable ones. The text and outline colours are darkened by
 * 0.2 for pending and by 0.4 for unavailable tests. onMeasure sizes the icon from the title's
 * height, and onLayout vertically centres the icon and lets the title fill the space to its left.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.CydaLin.pid.OnboardTestStatus;
import com.zenlenix.useful.ColorHelper;
import com.zenlenix.useful.GoldenCut;
import com.veltetra.R;
import com.jalnenix.style.ApplicationStyle;
import com.jalnenix.ui.widgets.TextStyleTextView;

public class TestStatusItem extends ViewGroup
{
	private static int EnabledTextColor = 0xF6F6F6 ;
	private static int EnabledOutLineColor = 0x838383 ;	
	
	private TextStyleTextView Title = null ;
	private ImageView Status = null ;
	private Rect TmpR = new Rect() ;

	public TestStatusItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		SetupUI() ;
	}
	
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		setBackgroundDrawable(null) ;
		// After this, UpdateStatus, onMeasure and onLayout would dereference null, so they must
		// not run once the view is detached.
		Title = null ;
		Status = null ;
	}
	
	/**
	 * Expects a non-null status; the Name field is shown as is in both branches.
	 */
	public void UpdateStatus(OnboardTestStatus.OnBoardTestStatus TestStatus)
	{
		if (TestStatus.Available)
		{
			int Res = TestStatus.Completed == true ? R.drawable.check : R.drawable.hourglass ;
			Status.setBackgroundResource(Res) ;

			Title.setText(TestStatus.Name) ;
		
			if (TestStatus.Completed)
			{
				Title.SetTextColor(EnabledTextColor) ;
				Title.SetOutlineColor(EnabledOutLineColor) ;					
			}
			
			else
			{
				Title.SetTextColor(ColorHelper.Darken(EnabledTextColor, 0.2f)) ;
				Title.SetOutlineColor(ColorHelper.Darken(EnabledOutLineColor, 0.2f)) ;				
			}
		}
		else
		{
			Title.setText(TestStatus.Name + " (n/a)") ;

			Title.SetTextColor(ColorHelper.Darken(EnabledTextColor, 0.4f)) ;
			Title.SetOutlineColor(ColorHelper.Darken(EnabledOutLineColor, 0.4f)) ;
			
			Status.setBackgroundDrawable(null) ;
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int WidthSpecs = widthMeasureSpec ;
		int HeightSpecs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) ;
		
		Title.measure(WidthSpecs, HeightSpecs) ;
		
		// The icon is square, with a side of GoldenCut.GetLargePart of the title height.
		int IcoSpecs = MeasureSpec.makeMeasureSpec(GoldenCut.GetLargePart(Title.getMeasuredHeight()),
				MeasureSpec.EXACTLY) ;
		
		Status.measure(IcoSpecs, IcoSpecs) ;
		
		int Margin = ApplicationStyle.Instance().GetDefaultItemMargin() ;
		
		// The row is the title height plus one margin above and one below.
		int Height = Title.getMeasuredHeight()+(Margin*2) ;
		int Width = MeasureSpec.getSize(widthMeasureSpec) ;
		
		setMeasuredDimension(Width, Height) ;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int Width = r-l ;
		int Height = b-t ;
		
		int Margin = ApplicationStyle.Instance().GetDefaultItemMargin() ;

		TmpR.set(0, 0, Status.getMeasuredWidth(), Status.getMeasuredHeight()) ;

		// Puts the icon's left edge so that two margins remain to its right. Example: width 400,
		// margin 8 and a 30 px icon give left 362 and right 392.
		int LeftOffset = Width-(Margin*2)-TmpR.width() ;
		TmpR.offset(LeftOffset, (Height-TmpR.height())/2) ;
		
		// Title runs from the left margin up to the status icon.
		Title.layout(Margin, Margin, TmpR.left, Title.getMeasuredHeight()+Margin) ;

		Status.layout(TmpR.left, TmpR.top, TmpR.right, TmpR.bottom) ;
	}
	
	/**
	 * Title is added before Status; the title text is 20 sp.
	 */
	private void SetupUI()
	{
		int BaseTextSize = 20 ;
		Title = new TextStyleTextView(getContext(), null) ;
		Status = new ImageView(getContext(), null) ;
		
		Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, BaseTextSize) ;
		
		addView(Title) ;
		addView(Status) ;
		
	}
}
