/*
 * Stacks its children (the menu title and the list in the popup) top to bottom, each at full
 * width. It sizes itself to the widest child and to the summed heights of the children that are
 * not GONE. Before measuring children, the available width and height are reduced by a
 * GoldenCut-derived margin.
 */
package com.jalnenix.ui.popupmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenlenix.useful.GoldenCut;
import com.jalnenix.ui.widgets.ShapeViewGroupBase;

class MenuView extends ShapeViewGroupBase {
	
	
	/**
	 * Semi-transparent ARGB background applied in the constructor. It is public, static and not
	 * final, so changing it affects every MenuView created afterwards.
	 */
	public static int BKGCOLOR =  0xE0E0E0E0;
	
	
	public MenuView(Context ctx, AttributeSet attrs, int BkgShape) {
		super(ctx, attrs, BkgShape);
        setBackgroundDrawable(new ColorDrawable(BKGCOLOR));
	}

	
	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
    	int Cnt = this.getChildCount();
    	int W = 0;
    	int H = 0;
    	View V;
    	
    	
    	// decreases the size of content by the closest golden cut value, with 10 as estimate
        if (View.MeasureSpec.getMode(wMeasureSpec) != View.MeasureSpec.UNSPECIFIED){
    	int Width = View.MeasureSpec.getSize(wMeasureSpec);
    	int Margin = GoldenCut.GetClosestGoldenCutValue(Width, 10);
    	wMeasureSpec = View.MeasureSpec.makeMeasureSpec(Width - Margin, View.MeasureSpec.EXACTLY);
        }
    	int Height = View.MeasureSpec.getSize(hMeasureSpec);
    	int Margin = GoldenCut.GetClosestGoldenCutValue(Height, 10);
    	Height -= Margin;
    	
    	int ChildMeasuredHeight;
    	
    	// measures children
    	for (int i=0;i<Cnt;i++)
    	{
    		V = this.getChildAt(i);
    		V.measure(wMeasureSpec, hMeasureSpec);
    		ChildMeasuredHeight = V.getMeasuredHeight();
    		
    		W = Math.max(W, V.getMeasuredWidth());
    		H += V.getVisibility() != View.GONE ? V.getMeasuredHeight() : 0;
    		
    		// The first child gets the original height spec. Each later child is limited AT_MOST
    		// to the reduced height minus the height of the child measured just before it.
    		hMeasureSpec = View.MeasureSpec.makeMeasureSpec(Height - ChildMeasuredHeight, View.MeasureSpec.AT_MOST);
    	}
    	
    	
    	setMeasuredDimension(W, H);
    }

   
    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b)
    {
    	int Cnt = this.getChildCount();
    	int Y = 0;
    	int ChildHeight;
    	View V;
    	
    	// layout children
    	for (int i=0;i<Cnt;i++)
    	{
    		V = this.getChildAt(i);
    		// A GONE child takes zero height, so the next visible child starts right where the
    		// previous visible one ended.
    		ChildHeight = V.getVisibility() != View.GONE ? V.getMeasuredHeight() : 0;
    	
    		// Children take the full width, in local coordinates.
    		V.layout(0, Y, r - l, Y + ChildHeight);
    		
    		Y += ChildHeight;
    	}
    	
    }
}
