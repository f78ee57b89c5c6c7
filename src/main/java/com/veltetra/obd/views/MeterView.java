package com.veltetra.obd.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlenix.useful.GoldenCut;
import com.veltetra.R;
import com.veltetra.general.interfaces.IGaugeClerk;
import com.veltetra.ui.elements.BaseView;
import com.veltetra.ui.elements.MetersSurfaceview;
import com.veltetra.ui.navigation.TabRow;

import junit.framework.Assert;

// This view contains the Meters to display
// realtime OBD data
public class MeterView extends BaseView
{
	// Tab row contains the available meter tabs
	// MetersSurfaceview displays the actual meters as selected in tabrow
	private TabRow			Tabs = null;
	private MetersSurfaceview MV = null;
	
	/**
	 * Tab height in pixels, set in onMeasure and reused by onLayout so both passes split the view
	 * the same way.
	 */
	private int TabHeight =0;
	
	public static final int TABS_AT_BOTTOM =0;
	public static final int TABS_AT_RIGHT  =1;
	private int TabPosition = TABS_AT_BOTTOM;
	
	private Rect TabRect = new Rect();
	private Rect ContentRect = new Rect();
	
	/**
	 * The tab row and the meter surface are wired to each other so a tab choice can switch meters
	 * and the surface can reach the tabs back.
	 */
	public MeterView(Context context,IGaugeClerk Clerk)
	{
		super(context);
		Tabs = new TabRow(context);
		MV   = new MetersSurfaceview(context,Clerk);
		
		addView(Tabs);
		addView(MV);
		
		Tabs.AttachTabNavigator(MV);
		MV.SetTabRow(Tabs);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView,int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		
		if( changedView==this )
		{
			// The info toast is checked each time this view itself becomes visible, not when a
			// parent or child changes.
			if( visibility==View.VISIBLE )
			{
				MaybeDisplayInfoToast();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// References are dropped on detach, so any measure, layout or toast call after detach
		// would throw a NullPointerException.
		Tabs = null;
		MV   = null;
		
		TabRect     = null;
		ContentRect = null;
	}
	
	
	// Set tab position to either be located at the bottom
	// or to the right
	public void SetTabPosition(int Pos)
	{
		// Orientation is re-applied even when the position is unchanged; a new layout is only
		// requested on a real change.
		if( IsLegalPosition(Pos))
		{
			boolean Changed = TabPosition!=Pos;
			TabPosition     = Pos; 
			
			switch( TabPosition )
			{
			case TABS_AT_BOTTOM:
				Tabs.SetOrientation(true);
				break;
				
			case TABS_AT_RIGHT:
				Tabs.SetOrientation(false);
				break;
			}
			
			if( Changed )
				requestLayout();
		}
	}
	
	/**
	 * Only TABS_AT_BOTTOM and TABS_AT_RIGHT pass; any other value fails the assertion and, when
	 * that does not throw, returns false.
	 */
	public static final boolean IsLegalPosition(int Pos)
	{
		boolean Legal = false;
		
		switch( Pos )
		{
		case TABS_AT_BOTTOM:
			Legal = true;
			break;
			
		case TABS_AT_RIGHT:
			Legal = true;
			break;
			
		default:
			Assert.assertTrue(false);
			break;
		}
		
		return Legal;
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		final int W = r-l;
		final int H = b-t;
		
		// Rects are computed at origin zero, in this view's own coordinates.
		CalcLayoutRects(W,H,TabHeight,TabRect,ContentRect);
				
		Tabs.layout(TabRect.left, 		TabRect.top, 	  TabRect.right,   TabRect.bottom);
		MV.layout(ContentRect.left, 	ContentRect.top,  ContentRect.right,ContentRect.bottom);
	}
	
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		final int W = MeasureSpec.getSize(widthMeasureSpec);
		final int H = MeasureSpec.getSize(heightMeasureSpec);
		
		// First pass measures the tabs with no limits to learn their natural height.
		int UnSpecTabWidth  = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		int UnSpecTabHeight = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		
		Tabs.measure(UnSpecTabWidth, UnSpecTabHeight);
		// Tabs at the right take their natural width across the total width instead.
		this.TabHeight = TabPosition == TABS_AT_RIGHT ? Tabs.getMeasuredWidth() : Tabs.getMeasuredHeight();
		
		// Calculate Golden cut between the different view heights here
		final int TotalHeight = TabPosition == TABS_AT_RIGHT ? W : H;      
		
		// The natural tab height is moved to the nearest golden cut value of the total height
		// before the space is split.
		this.TabHeight = GoldenCut.GetClosestGoldenCutValue(TotalHeight,this.TabHeight);

		
		
		// With the adjusted height the tabs and meters are remeasured exactly to their rects, so
		// both fill the available size.
		CalcLayoutRects(W,H,this.TabHeight,TabRect,ContentRect);
		
		// Calculate from Rects
		int TabWidth  =MeasureSpec.makeMeasureSpec(TabRect.width(),MeasureSpec.EXACTLY);
		int TabHeight =MeasureSpec.makeMeasureSpec(TabRect.height(),MeasureSpec.EXACTLY);
		int ContentWidth =MeasureSpec.makeMeasureSpec(ContentRect.width(),MeasureSpec.EXACTLY);
		int ContentHeight=MeasureSpec.makeMeasureSpec(ContentRect.height(),MeasureSpec.EXACTLY);
		
		Tabs.measure(TabWidth,TabHeight);
		MV.measure(ContentWidth,ContentHeight);
		
		// This view always takes the full size it is offered, whatever the spec mode.
		setMeasuredDimension(W, H);
	}
	
	
	// Layout the view according to the TabPosition setting
	private void CalcLayoutRects(int W,int H,int TabHeight,Rect TabRect,Rect ContentRect)
	{
		TabRect.set(0, 0, W, TabHeight);
		ContentRect.set(0,0,W,H);
		
		switch( TabPosition )
		{
		case TABS_AT_BOTTOM:
			TabRect.offsetTo(0,H-TabRect.height());
			ContentRect.bottom = TabRect.top;
			break;
			
		case TABS_AT_RIGHT:
			// A column TabHeight wide along the right edge.
			TabRect.set(0, 0, TabHeight, H);
			TabRect.offsetTo(W -TabRect.width(),0);
			ContentRect.right = TabRect.left;
			break;
		}
	}
	
	
	
	private void MaybeDisplayInfoToast()
	{		 
		// Display some information to the user
		// but only if we have no gauges visible
		if( !MV.HaveVisibleGauges() )
		{
			final Toast T = Toast.makeText(getContext(), // context
					R.string.toast_MeterView_Information,  // text
					Toast.LENGTH_LONG);  // duration
			
			T.setGravity(Gravity.CENTER, 0, 0);
			// A toast view that is a LinearLayout holding the text as its first child gets the text
			// enlarged to 17. A host whose text toasts have no view, or another layout, shows them
			// as they are.
			LinearLayout LL = T.getView() instanceof LinearLayout ? (LinearLayout)T.getView() : null;
			if( LL!=null && LL.getChildAt(0) instanceof TextView )
			{
				TextView TV=(TextView)LL.getChildAt(0);
				TV.setTextSize(17);
			}

			T.show();
			
			// Keep re-showing the toast so it stays visible longer
			new CountDownTimer(8000,1000)
			{
				public void onTick(long millisUntilFinished) 
				{
					T.show();	
				}
	
				public void onFinish() 
				{
					T.show();
				}			 
			}.start();
		}
	}
}
