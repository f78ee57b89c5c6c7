/*
 * Draws a ViewGroup's background and children clipped to a shape, then draws the shape's border
 * unclipped on top. Any background set on the view is moved into a private field during
 * dispatchDraw and removed from the view, so the framework no longer paints it over the whole
 * rectangle; this class then paints it inside the shape. The ViewShapeAdapter supplies the path
 * used both for the clip and for the border, and onSizeChanged keeps that path and the stored
 * background's bounds at the view size. Application-style subscription works as in the single-view
 * base: changes are copied into the adapter and the view is redrawn.
 */
package com.jalnenix.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlenix.interfaces.IContextClerk;
import com.jalnenix.ui.widgets.helpers.ApplicationStylableHelper;
import com.jalnenix.ui.widgets.interfaces.IApplicationStylable;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyleProvider;
import com.jalnenix.ui.widgets.interfaces.IViewShape;
import com.jalnenix.ui.widgets.interfaces.ViewShapeAdapter;

public abstract class ShapeViewGroupBase extends ViewGroup implements IViewShape, IApplicationStylable, IContextClerk {

    protected ViewShapeAdapter VSA      = null;
    protected IApplicationStyle AppStyle= null;
    private Paint paint                 = null;

    // background taken over from the view, drawn within the shape
    private Drawable background         = null;

    /**
     * The style is applied before InitPaint, so OnAppstyleChanged must not use the paint, which is
     * still null during that first call.
     */
    public ShapeViewGroupBase(Context context, AttributeSet attrs, int ViewShape) {
        super(context, attrs);
        // set the shape passed by the sub class constructor
        this.VSA                        = new ViewShapeAdapter(this);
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
        this.setBackgroundDrawable(null);
        if (this.AppStyle != null) {
            this.AppStyle.UnSubscribe(this);
            this.AppStyle       = null;
        }
        this.paint              = null;
        this.AppStyle           = null;
        this.VSA                = null;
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
        // The bounds of the stored background are set only here, so a background taken over later
        // keeps whatever bounds it had until the next size change.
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
                this.background                             = oldBackground;
                this.setBackgroundDrawable(null);
            }
        }
        canvas.save();
        // The same path serves as both the clip and the border.
        Path ShapePath                              = this.VSA.GetCurrentPath();
        try{
            canvas.clipPath(ShapePath);
            // The background is drawn before the children, so the children paint over it.
            if (this.background != null)
                this.background.draw(canvas);
            super.dispatchDraw(canvas);
        }
        finally{
            // Restoring before the border is drawn keeps the border stroke from being cut by the
            // clip.
            canvas.restore();
        }
        // set up the border paint
        this.VSA.SetBorderPaint(this.paint);
        // finally draw the border around the box
        canvas.drawPath(ShapePath, this.paint);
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
        // AppStyle_ must not be null, since Subscribe is called on it right away.
        this.AppStyle               = AppStyle_;
        this.AppStyle.Subscribe(this);
        this.OnAppstyleChanged();
    }

    @Override
    public void OnAppstyleChanged(){
        // Copies the style into the adapter, then asks for a redraw, which can be done from any
        // thread.
        ApplicationStylableHelper.SetStyleFromApplication(this.VSA, this.AppStyle);
        this.postInvalidate();
    }

    //----------------------------------------------------------------------
    //
    // Other helpers
    //
    //----------------------------------------------------------------------

    private void InitPaint(){
        this.paint = new Paint();
        // A throwaway TextView is built only to read this context's default text size in pixels.
        TextView tv = new TextView(this.getContext());
        float textSize = tv.getTextSize();
        this.paint.setTextSize(textSize);
    }
}
