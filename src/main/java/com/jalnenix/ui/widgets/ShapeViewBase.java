/*
 * Draws a plain View clipped to a shape and then draws the shape's border on top. Both the clip
 * path and the border come from a ViewShapeAdapter, which is resized in onSizeChanged before the
 * next draw. The constructor sets the shape chosen by the subclass. When the context supplies an
 * application style, the view subscribes to it, and each style change is copied into the adapter
 * and followed by a redraw. Detaching from the window unsubscribes and then clears the adapter,
 * paint and style, so every shape and style method expects to run while the view is attached.
 */
package com.jalnenix.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.interfaces.IContextClerk;
import com.jalnenix.ui.widgets.helpers.ApplicationStylableHelper;
import com.jalnenix.ui.widgets.interfaces.IApplicationStylable;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyleProvider;
import com.jalnenix.ui.widgets.interfaces.IViewShape;
import com.jalnenix.ui.widgets.interfaces.ViewShapeAdapter;

public class ShapeViewBase extends View implements IViewShape, IApplicationStylable, IContextClerk {

    /**
     * Field initializers run after the View constructor returns but before the constructor body,
     * so the adapter already exists when the body sets the shape.
     */
    protected ViewShapeAdapter VSA      = new ViewShapeAdapter(this);
    private Paint paint                 = null;
    private IApplicationStyle AppStyle  = null;

    public ShapeViewBase(Context context, AttributeSet attrs, int ViewShape) {
        super(context, attrs);
        // The paint's text size is copied from a default TextView in the same context, so it is in
        // pixels for this context's display.
        this.InitPaint();
        // set the shape passed by the sub class constructor
        this.VSA.SetViewShape(ViewShape);
        // Use the context's application style if it provides one
        if (context instanceof IApplicationStyleProvider)
            SetApplicationStyle((IApplicationStyleProvider)context);
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        // Unsubscribing before the fields are cleared stops the style from calling
        // OnAppstyleChanged later against a null adapter.
        if (this.AppStyle != null) {
            this.AppStyle.UnSubscribe(this);
            this.AppStyle         = null;
        }
        this.VSA                  = null;
        this.paint                = null;
        this.AppStyle             = null;
    }

    //--------------------------------------------------------------------------
    //
    // Methods for IViewShape implementation
    //
    //--------------------------------------------------------------------------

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

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        // The adapter is resized before the framework handles the new size, so its paths match the
        // new width and height by the next draw.
        this.VSA.OnSizeChanged(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * This should not be overridden, as it already does the main base job
     * If there is a need, override the onDraw method instead
     */
    @Override
    public void draw(Canvas canvas){

        // Make sure to clip before drawing
        canvas.save();
        try{
            // The clip path matches the width and height last passed to OnSizeChanged.
            Path ShapeClipPath          = this.VSA.GetCurrentPathClip();
            canvas.clipPath(ShapeClipPath);
            // derived classes override onDraw
            super.draw(canvas);
        }
        finally{
            // The restore sits in finally so save and restore stay paired even if a subclass's
            // onDraw throws.
            canvas.restore();
        }
        // the line border is drawn last, outside the clipping
        this.VSA.DrawShape(canvas);
    }

    //---------------------------------------------------------------------------------------------
    //
    // IApplicationStylable implementation
    //
    //---------------------------------------------------------------------------------------------

    @Override
    public void SetApplicationStyle(IApplicationStyleProvider Provider) {
        this.SetApplicationStyle(Provider.GetApplicationStyle());
    }

    @Override
    public void SetApplicationStyle(IApplicationStyle Style) {
        // A style set before this one stops calling this view.
        if (AppStyle != null) AppStyle.UnSubscribe(this);
        // Style must not be null, since Subscribe is called on it at once; passing the current
        // style again unsubscribes it and subscribes it anew.
        this.AppStyle             = Style;
        this.AppStyle.Subscribe(this);
        this.OnAppstyleChanged();
    }

    @Override
    public void OnAppstyleChanged() {
        // postInvalidate can be called from any thread, so a style change may be reported from
        // outside the UI thread.
        ApplicationStylableHelper.SetStyleFromApplication(this.VSA, this.AppStyle);
        this.postInvalidate();
    }

    /**
     * Returns null when the context gave no style and none has been set, or after the view has
     * been detached.
     */
    protected IApplicationStyle GetApplicationStyle(){
        return this.AppStyle;
    }

    //----------------------------------------------------------------------
    //
    // Other helpers
    //
    //----------------------------------------------------------------------

    private void InitPaint(){
        this.paint = new Paint();
        TextView tv = new TextView(this.getContext());
        float textSize = tv.getTextSize();
        this.paint.setTextSize(textSize);
    }
}
