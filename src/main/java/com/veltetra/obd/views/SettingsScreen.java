/*
 * Scroll view with a cut-corner shape that adds one settings scroll view to itself at
 * construction.
 */
package com.veltetra.obd.views;

import com.jalnenix.ui.effects.WidgetShapeFactory;
import android.content.Context;
import android.util.AttributeSet;

import com.jalnenix.ui.widgets.ShapeScrollViewBase;

public class SettingsScreen extends ShapeScrollViewBase
{	
	public SettingsScreen(Context context, AttributeSet attrs)
	{
		super(context, attrs, WidgetShapeFactory.SHAPE_CUT_CORNER);
		
		SetUpUI();
	}	
	
	@Override
	protected void onDetachedFromWindow() 
	{
		// Only defers to the superclass; nothing extra is released here.
		super.onDetachedFromWindow();
	}
	
	private void SetUpUI()
	{
		addView(new SettingsScrollView(getContext(),null));
	}
}
