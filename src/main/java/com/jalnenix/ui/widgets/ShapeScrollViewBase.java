package com.jalnenix.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlenix.interfaces.IContextClerk;
import com.jalnenix.ui.widgets.helpers.ApplicationStylableHelper;
import com.jalnenix.ui.widgets.interfaces.IApplicationStylable;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyleProvider;
import com.jalnenix.ui.widgets.interfaces.IViewShape;
import com.jalnenix.ui.widgets.interfaces.ViewShapeAdapter;

import java.util.Arrays;

public abstract class ShapeScrollViewBase extends ScrollView implements IViewShape, IApplicationStylable, IContextClerk {
	protected ViewShapeAdapter VSA							= null;
	protected IApplicationStyle AppStyle					= null;
	private Paint paint										= null;
	float[] TestPt											= new float[2];
	
	// background taken over from the view, drawn within the shape
	private Drawable background								= null;
	
	public ShapeScrollViewBase(
		Context context, 
		AttributeSet attrs,
		int ViewShape
	) {
		super(context, attrs);			
		// The single child is stretched to at least the viewport height, so the shape background
		// covers the whole area.
		setFillViewport(true);
		// instantiate the viewshape adapter
		this.VSA											= new ViewShapeAdapter(this);
		// set the viewshape
		this.VSA.SetViewShape(ViewShape);
		// Use the context's application style if it provides one
		if (context instanceof IApplicationStyleProvider)
			SetApplicationStyle((IApplicationStyleProvider)context);
		// Create the paint
		this.InitPaint();
	}
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Removes the background taken over in dispatchDraw from the view on detach.
		this.setBackgroundDrawable(null);
		if (this.AppStyle != null) {
			this.AppStyle.UnSubscribe(this);
			this.AppStyle									= null;
		}
		this.paint											= null;
		this.AppStyle										= null;
		this.VSA											= null;
	}
	
	@Override
	protected void onFinishInflate(){
		// only queries the child count
		this.getChildCount();		
	}
	
	//---------------------------------------------------------------------------------------------
	//
	// Drawing & sizing overrides
	//
	//---------------------------------------------------------------------------------------------

	/**
	 * Updates the shape and the background bounds to the new size
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		this.VSA.OnSizeChanged(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.background != null)
			this.background.setBounds(0,0,w,h);
	}
		
	@Override public void dispatchDraw(Canvas canvas) {
		// Make sure to clip before drawing
		Drawable oldBackground = this.getBackground();
		if (oldBackground != null){
			// take over a changed background
			// and draw it within the shape ourselves
			if (oldBackground != this.background){
				this.background							= oldBackground;
				this.setBackgroundDrawable(null);
			}
		}		
		canvas.save();		
		Path ShapePath							= this.VSA.GetCurrentPath();
		Matrix matrix								= canvas.getMatrix();
		// map a test point using canvas's matrix
		Arrays.fill(this.TestPt, 0);
		// Mapping the origin through the canvas matrix yields the current scroll translation in
		// TestPt.
		matrix.mapPoints(this.TestPt);
		// then, offset the drawpath to compensate for translation
		ShapePath.offset(0, -this.TestPt[1]);
		try{
			canvas.clipPath(ShapePath);
			// first of all, draw background within edges of region
			if (this.background != null)
				this.background.draw(canvas);
			
			// then draw the rest
			super.dispatchDraw(canvas);
			
			// set up the border paint
			this.VSA.SetBorderPaint(paint);

			// finally draw the border around the box 
			canvas.drawPath(
				ShapePath,
				this.paint
			);				
		}
		finally{
			canvas.restore();
			ShapePath.offset(0, this.TestPt[1]);
		}
	}
	//---------------------------------------------------------------------------------------------
	//
	// Methods implementing IViewShape
	//
	//---------------------------------------------------------------------------------------------

	@Override
	public void SetViewShape(int Shape) {
		this.VSA.SetViewShape(Shape);
	}

	@Override
	public int GetViewShape() {
		return this.VSA.GetViewShape();
	}

	@Override
	public void SetViewShapeRadius(int Radius) {
		this.VSA.SetViewShapeRadius(Radius);
	}

	@Override
	public int GetViewShapeRadius() {
		return this.VSA.GetViewShapeRadius();
	}

	protected Paint getPaint(){
		return this.paint;
	}

	//---------------------------------------------------------------------------------------------
	//
	// Methods for Application Style
	//
	//---------------------------------------------------------------------------------------------

	@Override
	public void SetApplicationStyle(IApplicationStyleProvider Provider) {
		this.SetApplicationStyle(Provider.GetApplicationStyle());
	}
	@Override
	public void SetApplicationStyle(IApplicationStyle AppStyle_){
		// A style set before this one stops calling this view.
		if (AppStyle != null) AppStyle.UnSubscribe(this);
		this.AppStyle								= AppStyle_;
		// A null style throws here; callers must pass a real one.
		this.AppStyle.Subscribe(this);
		this.OnAppstyleChanged();
	}

	@Override
	public void OnAppstyleChanged(){
		ApplicationStylableHelper.SetStyleFromApplication(VSA, AppStyle);
		this.postInvalidate();
	}

	//----------------------------------------------------------------------
	//
	// Other helpers
	//
	//----------------------------------------------------------------------

	private void InitPaint(){
		// The default text size of a plain TextView is copied so border and text drawing match the
		// platform default size.
		this.paint = new Paint();
		TextView tv = new TextView(this.getContext());
		float textSize = tv.getTextSize();
		this.paint.setTextSize(textSize);
	}
}
