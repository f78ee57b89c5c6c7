/*
 * A SurfaceView base that paints a shared style background on each draw and passes visibility
 * changes to two empty hooks, OnViewVisible and OnViewHidden, for subclasses to override.
 */
package com.veltetra.ui.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceView;
import android.view.View;

import com.jalnenix.style.ApplicationStyle;

public class BaseSurfaceView extends SurfaceView {

	protected Paint P = new Paint(); //convenience member
	private BitmapDrawable Bkg = null;

	public BaseSurfaceView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Bkg = null;
		P = null;
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		// The background is fetched once at the current width and height and then reused;
		// detaching drops it, so a view that is drawn again fetches a fresh one.
		if (Bkg == null)
		{
			Bkg = ApplicationStyle.Instance().GetBackground(getWidth(), getHeight());
		}
		Bkg.draw(canvas);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Any visibility other than VISIBLE, whether INVISIBLE or GONE, counts as hidden.
		if (visibility == View.VISIBLE)
		{
			OnViewVisible(changedView);
		}
		else
		{		
			OnViewHidden(changedView);
		}
	}

	protected void OnViewVisible(View changedView)
	{
		
	}
	
	protected void OnViewHidden(View changedView)
	{
		
	}
	
}
