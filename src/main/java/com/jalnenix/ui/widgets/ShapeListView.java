package com.jalnenix.ui.widgets;

import com.jalnenix.ui.effects.WidgetShapeFactory;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlenix.interfaces.IContextClerk;
import com.jalnenix.ui.widgets.interfaces.IViewShape;
import com.jalnenix.ui.widgets.interfaces.ViewShapeAdapter;

public class ShapeListView extends ListView implements IViewShape, IContextClerk{
    private Paint paint             = new Paint();
    private Path BorderPath         = null;
    protected ViewShapeAdapter VSA  = new ViewShapeAdapter(this);

    // sample entries shown when inflated from a layout
    String[] values                 = new String[] { "Android List View",
            "Adapter implementation",
            "Simple List View In Android",
            "Create List View Android",
            "Android Example",
            "List View Source Code",
            "List View Array Adapter",
            "Android Example List View" };

    public ShapeListView(Context context) {
        super(context);
        // A fully transparent cache colour hint stops the list from drawing an opaque background
        // colour while scrolling.
        this.setCacheColorHint(Color.argb(0, 0, 0, 0));
    }

    public ShapeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setCacheColorHint(Color.argb(0, 0, 0, 0));
        // Only the inflation constructor sets the shape and the sample adapter; the code-only
        // constructor leaves BorderPath null until a size change builds it.
        SetViewShape(WidgetShapeFactory.SHAPE_ROUND_CORNER_SMALL);
        ArrayAdapter<String> adapter             = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, values);
        this.setAdapter(adapter);
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        this.paint              = null;
        this.BorderPath         = null;
        this.VSA                = null;
    }

    //---------------------------------------------------------------------------------------------
    //
    // Stylemethods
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


    //---------------------------------------------------------------------------------------------
    //
    // Overrides for drawing & layouting
    //
    //---------------------------------------------------------------------------------------------

    /**
     * Rebuilds the border path when the size has changed
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The path is rebuilt only on a real size change and before the superclass handles it, so
        // draw sees a path for the current size.
        if (w != oldw || h != oldh){
            SetUpShape(w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(Canvas canvas){

        canvas.save();
        try{
            // BorderPath is null until the first size change; the list and border are only drawn
            // once it is built and the clip leaves a non-empty area.
            if (BorderPath != null && canvas.clipPath(BorderPath)) {
                super.draw(canvas);
                // Create a LinearGradient shader that fades green
                // from opaque to transparent
                int CurrentWidth                            = getWidth();
                int CurrentHeight                           = getHeight();

                // the shader spans 0, 0 -> width/3, height/3
                // and is mirrored beyond that
                Shader shader                               = new LinearGradient(
                        0,
                        0,
                        CurrentWidth / 3.0f,
                        CurrentHeight / 3.0f,
                        Color.argb(255, 0, 255, 0),
                        Color.argb(0, 0, 255, 0),
                        Shader.TileMode.MIRROR
                );
                // Set the paintbrush's shader to our newly-created shader.
                paint.setShader(shader);
                // setStrokeWidth only takes effect with
                // paint.Style stroke
                paint.setStrokeWidth(4);
                // The border is stroked inside the clip, so about half the 4px stroke width on the
                // outside is cut away.
                paint.setStyle(Paint.Style.STROKE); 					// draw drawpath as a border
                // finally draw the border around the box
                canvas.drawPath(BorderPath, paint);
            }
        }
        finally{
            canvas.restore();
        }
    }

    //---------------------------------------------------------------------------------------------
    //
    // Helpers for drawing
    //
    //---------------------------------------------------------------------------------------------

    /**
     * will ask the VSA to return the
     * BorderPath for the given dimensions
     */
    private void SetUpShape(int W, int H){
        this.BorderPath                                     = this.VSA.GetShape(W, H);
    }
}
