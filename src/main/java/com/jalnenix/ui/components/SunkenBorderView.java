package com.jalnenix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalnenix.R;

/**
 * A View which draws a sunken border and clips the canvas to a rounded rectangle inside it
 */
public class SunkenBorderView extends View
{
	/**
	 * Draws a nine-patch sunken frame and clips the content inside it to a rounded rectangle.
	 */
	private NinePatchDrawable Border = null;		//The drawable to draw as the background
	private Path ClipPath = null;					//Everything outside this path is clipped
	private Point Inset = null;						//The number of pixels to be inset
	private int Radius = 5;							//The rounding radius of the corner

	public SunkenBorderView (Context context)
	{
		super(context);
		Init();
	}
	public SunkenBorderView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}
	public SunkenBorderView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init();
	}

	@Override
	protected void onSizeChanged (int w, int h, int Oldw, int OldH)
	{
		// For example, a 100x50 view with inset (4, 5) clips to (4,5)-(96,45) with corner radius
		// 5.
		RectF rect = new RectF(0, 0, w, h);						//Make the clipping region
		Point point = GetInset();
		rect.inset (point.x, point.y);
		ClipPath = new Path();
		ClipPath.addRoundRect(rect, Radius, Radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw (Canvas canvas)
	{
		// Draw the border
		Border.setBounds (0, 0, getWidth(), getHeight());		//Start by drawing the background as a ninepatch
		Border.draw (canvas);

		// Clip the canvas to the correct rounded region
		try
		{
			// Path clipping can throw on canvases that do not support it. The fallback clips to
			// the path's bounds and loses the rounded corners.
			canvas.clipPath (ClipPath);							//Clip the contents to the inset rounded shape
		}
		catch (UnsupportedOperationException ex)
		{
			// Path clipping not supported; clip to the path's bounding rectangle instead
			RectF rect = new RectF();
			ClipPath.computeBounds (rect, true);
			canvas.clipRect (rect);
		}
	}

	protected final Point GetInset()
	{
		return Inset;
	}

	// initialises the data
	private void Init()
	{
		Border = (NinePatchDrawable)getResources().getDrawable(R.drawable.sunkenborder_r5);
		// The inset and Radius are fixed values, not read from the drawable.
		Inset = new Point (4, 5);
	}
}
