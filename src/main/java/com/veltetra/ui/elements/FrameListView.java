/*
 * A ListView that draws its rows as usual and then strokes a 4-pixel green frame over its edges,
 * with a gradient that fades between opaque and clear along the diagonal.
 */
package com.veltetra.ui.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ListView;

public class FrameListView extends ListView {

	private Paint P = new Paint();


	public FrameListView(Context context) {
		super(context);
		// A transparent cache color hint stops the list from painting a solid color behind its
		// rows while scrolling, so the view's background shows through.
		setCacheColorHint(Color.argb(0, 0, 0, 0));
	}


	public FrameListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCacheColorHint(Color.argb(0, 0, 0, 0));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		P = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Made again for a list that comes back after a detach; draw sets all it uses.
		P = new Paint();
	}


	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		int width = getWidth();
		int height = getHeight();

		// The gradient runs from opaque green at the top left to clear at a third of the size, for
		// example to (100, 200) in a 300 by 600 view, and MIRROR repeats it back and forth beyond
		// that.
		LinearGradient gradient = 
				new LinearGradient(0,
						0,
						width/3.0F, 
						height/3.0F, 
						Color.argb(255, 0, 255, 0), 
						Color.argb(0, 0, 255, 0), 
						Shader.TileMode.MIRROR
						);


		Rect rect = new Rect(0, 0, getWidth()-1, getHeight()-1);

		P.setShader(gradient);
		P.setStrokeWidth(4 );
		P.setStyle(Paint.Style.STROKE);

		canvas.drawRect(rect, P);

	}





}
