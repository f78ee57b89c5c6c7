/*
 * Paints a background bitmap from the application style beneath the children of an ad-hosting
 * frame layout, fetching it lazily at the view's current size.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.jalnenix.admob.AdMobFrameLayout;
import com.jalnenix.style.ApplicationStyle;

public class PerformanceFrameLayout extends AdMobFrameLayout
{
	private BitmapDrawable Bkg = null;
	
	public PerformanceFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		if( getBackground()!=null )
			getBackground().setCallback(null);
		
		Bkg = null;
	}
	
	@Override
	public void dispatchDraw(Canvas canvas)
	{
		// Fetched once, at the size of the first draw; a later resize keeps the old bitmap until
		// detach clears it.
		if( Bkg==null )
			Bkg = ApplicationStyle.Instance().GetBackground(getWidth(),getHeight());
		
		Bkg.draw(canvas);
		super.dispatchDraw(canvas);
	}
}
