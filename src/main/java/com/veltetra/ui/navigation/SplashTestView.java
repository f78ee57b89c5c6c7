/*
 * Draws its text centred in white and calls its listener after the first onDraw only.
 */
package com.veltetra.ui.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws its text and tells its listener, once, when the first draw is done.
 */
public class SplashTestView extends View
{
	public interface ISplashScreenDrawFinishedListener
	{
		void OnSplashScreenDrawFinished();
	}

	private final String Text;
	private ISplashScreenDrawFinishedListener Listener;
	private final Paint P = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SplashTestView(Context context, String Text, ISplashScreenDrawFinishedListener Listener)
	{
		super(context);
		this.Text = Text;
		this.Listener = Listener;
		P.setColor(Color.WHITE);
		P.setTextSize(40);
		P.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// drawText takes the baseline as y, so the text sits just above the vertical centre.
		canvas.drawText(Text, getWidth() / 2, getHeight() / 2, P);
		if (Listener != null)
		{
			// The field is cleared before the call, so a later redraw, even one the listener
			// itself causes, never calls it again.
			ISplashScreenDrawFinishedListener L = Listener;
			Listener = null;
			L.OnSplashScreenDrawFinished();
		}
	}
}
