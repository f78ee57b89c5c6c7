/*
 * Shows one titled block of toggle rows. Child 0 is always the title view added in the
 * constructor; each later child is a ToggleControl built from a list of ToggleMember. onMeasure
 * derives an indent and a gap below the title from the title's measured height, and onLayout uses
 * both to place the rows. dispatchDraw paints a divider line near the bottom, and GetMembers
 * gathers every ToggleControl's members so the owner can read the selections.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenlenix.useful.ColorHelper;
import com.zenlenix.useful.GoldenCut;
import com.zenlenix.useful.TextSizeHelper;
import com.veltetra.general.interfaces.ISettingsChangedListener;
import com.jalnenix.ui.widgets.TextStyleTextView;

import java.util.ArrayList;

public class SettingsSet extends ViewGroup
{

	/**
	 * Plain holder of one choice; IsSet is the selection state that SettingsScrollView reads, and
	 * ItemId is the value it stores.
	 */
	public static class ToggleMember
	{
		public String Title = null ;
		public boolean IsSet = false ;
		public int ItemId = -1 ;
		
		public ToggleMember(String Title, boolean selected, int id)
		{		
			this.Title = Title ;
			IsSet = selected ;
			ItemId = id ;
		}
	}
	
	private Paint P = new Paint() ;
	/**
	 * Set in onMeasure from the title's height and read in onLayout, so the layout depends on a
	 * measure having run first.
	 */
	private int MemberOffset_HZ = 0 ;	
	private int TitleBottomMargin = 0 ;	
	private ISettingsChangedListener Listener = null ;
	
	/**
	 * SetTitle, GetMembers, onMeasure and onLayout all rely on the title being at index 0.
	 */
	public SettingsSet(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Create an blank title control and attach to FIRST position in viewgroup!
		addView(new TextStyleTextView(getContext(), null)) ;		
	}
	
	public void SetSettingsChangedListener(ISettingsChangedListener Listener)
	{
		this.Listener = Listener ;
	}
	
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

	}

	/**
	 * The line is drawn before super.dispatchDraw, so children paint over it. It sits half a
	 * standard text height above the bottom, starts one standard text height in from the left and
	 * is GoldenCut.GetLargePart of the canvas width long.
	 */
	protected void dispatchDraw(Canvas canvas)
	{
		P.setColor(ColorHelper.SetAlpha(Color.WHITE, 0.7f)) ;
		P.setStyle(Paint.Style.STROKE) ;
		
		int TopBottomMargins = TextSizeHelper.GetStandardHeight(P) ;
		
		int Width = canvas.getWidth();
		int H1 =getHeight() ;
		
		int DividerLength = GoldenCut.GetLargePart(Width) ;
		int Y = H1-(TopBottomMargins/2) ;
		int X = TopBottomMargins ;
		
		canvas.drawLine(X, Y, X+DividerLength, Y, P) ;

		super.dispatchDraw(canvas);

	}
	
	/******************************************************************************
	 * Method: GetMembers														 *
	 * Usage: Walks through child views for each ToggleControl object.			 *
	 * 		  Stores all elements into an array list and returns the result.	 *
	 ******************************************************************************/
	public final ArrayList<ArrayList<ToggleMember>> GetMembers()
	{
		ArrayList<ArrayList<ToggleMember>> Rtn = new ArrayList<ArrayList<ToggleMember>>() ;
		int Cnt = getChildCount() ;
		
		// Starts at 1 to skip the title; children that are not ToggleControl are ignored.
		for (int i=1; i<Cnt; i++)
		{
			View V = getChildAt(i) ;
			
			if (V instanceof ToggleControl)
			{
				ToggleControl TC = (ToggleControl) V ;
				Rtn.add(TC.GetMembers()) ;
			}
		}
		
		return Rtn ;
	}
	
	public void SetTitle(String Title)
	{
		TextStyleTextView Tv = (TextStyleTextView) getChildAt(0) ;
		Tv.setText(Title);		
	}
	
	public void AddToggleMember(String Title, boolean InitialSet, int ItemId)
	{
		ToggleControl TC = new ToggleControl(getContext(), null) ;
		TC.AddControlMember(Title, InitialSet, ItemId) ;
		
		addView(TC) ;		
	}
	
	/**
	 * The listener is read at this moment, so SetSettingsChangedListener must be called before
	 * this for the control to report changes.
	 */
	public void AddToggleMember(ArrayList<ToggleMember> Members)
	{
		ToggleControl TC = new ToggleControl(getContext(), null) ;

		for (ToggleMember T : Members)
			TC.AddControlMember(T.Title, T.IsSet,T.ItemId) ;
		
		TC.SetSettingsChangedListener(Listener) ;
		
		addView(TC) ;
	}
		
	/**
	 * Children are measured with unspecified height. After the title, the width is reduced by
	 * MemberOffset_HZ and keeps the parent's mode; e.g. 600 px with an offset of 40 measures the
	 * rows at 560. Total height is the title, its bottom margin and every row.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int Cnt = getChildCount() ;
		int AccHeight = 0 ;
		
		int HeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) ;
		int WidthSpec = widthMeasureSpec ;
		
		for (int i=0; i<Cnt; i++)
		{
			View V = getChildAt(i) ;
			V.measure(WidthSpec, HeightSpec) ;	
			
			if (i==0) // Title control
			{
				TitleBottomMargin = GoldenCut.GetSmallPart(V.getMeasuredHeight()) ;
				MemberOffset_HZ = GoldenCut.GetLargePart(V.getMeasuredHeight()) ;
	
				WidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec)-MemberOffset_HZ, 
						MeasureSpec.getMode(widthMeasureSpec)) ;

				AccHeight += TitleBottomMargin ;
			}
			
			AccHeight += V.getMeasuredHeight() ;
		}

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AccHeight) ;
	}

	/**
	 * The title spans from x 0; every later row spans from MemberOffset_HZ to the right edge, and
	 * the first row starts TitleBottomMargin below the title.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int W = r-l ;
		int XPos = 0 ;
		int YPos = 0 ;
		int Height ;
		
		int Cnt = getChildCount() ;
		
		for (int i=0; i<Cnt; i++)
		{
			View V = getChildAt(i) ;

			Height = V.getMeasuredHeight() ;
			V.layout(XPos, YPos, W, YPos+Height) ;

			if (i==0) // Should be title control
			{
				XPos = MemberOffset_HZ ;
				YPos += TitleBottomMargin ;
			}
			
			YPos += Height ;
		}
	}
}
