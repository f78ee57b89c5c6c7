/*
 * Keeps the shape settings of one view and draws that shape in glass or gradient style.
 * OnSizeChanged asks WidgetShapeFactory for the ShapeData of the new size and stores it; the path,
 * chamfer, drawing and drawable methods all read that stored data. Changing shape, radius or style
 * clears it, so OnSizeChanged must run again before those reads. A read-write lock guards the
 * stored shape and clip path, and the two style factories are created on first use.
 */
package com.jalnenix.ui.widgets.interfaces;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenlenix.interfaces.IContextClerk;
import com.zenlenix.useful.ColorHelper;
import com.jalnenix.ui.effects.ShapeData;
import com.jalnenix.ui.effects.WidgetShapeFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ViewShapeAdapter implements IViewShape
{
	/**
	 * The write lock is taken when the stored shape is replaced or cleared; readers hold the read
	 * lock.
	 */
	private final ReentrantReadWriteLock RentrantLock = new ReentrantReadWriteLock();
    private final Lock ReadLock = RentrantLock.readLock();
    private final Lock WriteLock = RentrantLock.writeLock();

    /**
     * STYLE_FIRST and STYLE_LAST are exclusive bounds, so the only legal styles are STYLE_GRADIENT
     * and STYLE_GLASS.
     */
    public static final int STYLE_FIRST = -1;
    public static final int STYLE_GRADIENT = 0;
    public static final int STYLE_GLASS = 1;
    public static final int STYLE_LAST = 2;
    
    private int ViewShape = WidgetShapeFactory.SHAPE_CUT_CORNER;
    private int ViewShapeRadius = 50;
    
    /**
     * Null until OnSizeChanged runs, and set back to null by ResetShape and Destroy.
     */
    private ShapeData CurrentShapeData = null;
    /**
     * Built lazily by GetCurrentPathClip from the stored bounds and the stroke width.
     */
    private Path CurrentClipPath = null;
    private IContextClerk ContextClerk = null;

    private GlassShapeFactory GlassShape = null;
    private GradientShapeFactory GradientShape = null;
    
    
    private int ShapeStyle = STYLE_GLASS;
    /**
     * Colors and stroke width are passed to the factories at draw time and are part of the bitmap
     * cache key, so their setters leave the stored shape alone.
     */
    private int FillColor = 0xFFCCCCCC;
    private int BorderColor = 0xFFF6F6F6;
    private int StrokeWidth = 4;
    

    /**
     * The clerk must not be null; its context supplies the resources for GenerateDrawable.
     */
    public ViewShapeAdapter(IContextClerk ContextClrk)
    {
        if (ContextClrk == null)
            throw new IllegalArgumentException();

        ContextClerk = ContextClrk;
    }
    
    /**
     * Frees the stored shape data and drops all held references; the factories are rebuilt by
     * their getters on next use.
     */
    public void Destroy()
    {
        if (CurrentShapeData != null)
        {
            CurrentShapeData.Destroy();
            CurrentShapeData = null;
        }
        CurrentClipPath = null;
        ContextClerk = null;
        GlassShape = null;
        GradientShape = null;
    }
    
    // set the view shape corner radius
    public void SetViewShapeRadius( int Radius )
    {
        // The radius is clamped to at least 1, so 0 or negative values become 1.
        ViewShapeRadius = Math.max(1, Radius);
        
        ResetShape();
    }
        
    public int GetViewShapeRadius()
    {
        return ViewShapeRadius;
    }
    
    public void SetViewShape( int Shape )
    {
        // WidgetShapeFactory checks the shape code before it is stored.
        WidgetShapeFactory.CheckLegalShape( Shape );
        ViewShape = Shape;

        ResetShape();
    }
        
    public int GetViewShape()
    {
        return ViewShape;
    }
    
    public void SetViewStyle( int Style )
    {
    	CheckLegalStyle( Style );
        ShapeStyle = Style;

        ResetShape();
    }
        
    public int GetViewStyle()
    {
        return ShapeStyle;
    }
    
    public void SetFillColor( int Color )
    {
        FillColor = Color;
    }
        
    public int GetFillColor()
    {
        return FillColor;
    }
    
    public void SetBorderColor( int Color )
    {
        BorderColor = Color;
    }
        
    public int GetBorderColor()
    {
        return BorderColor;
    }
        
    public void SetStrokeWidth( int Width )
    {
    	// Negative widths become 0.
    	StrokeWidth = Math.max(0, Width);
    }
        
    public int GetStrokeWidth()
    {
        return StrokeWidth;
    }
    
    /**
     * Reads the stored shape, so OnSizeChanged must have run since the last shape, radius or style
     * change.
     */
    public Path GetCurrentPath()
    {
        try
        {
            ReadLock.lock();
            return CurrentShapeData.Pth;
        }
        finally
        {
        	ReadLock.unlock();
        }
    }
    
    public Path GetCurrentPathClip()
    {
        try
        {
            ReadLock.lock();
            if (CurrentClipPath == null)
            {
                int W = CurrentShapeData.Bounds.width();
                int H = CurrentShapeData.Bounds.height();
                // The clip is the shape rebuilt smaller by the stroke width and moved right by
                // half of it: 200 by 80 bounds with stroke 4 give a 196 by 76 shape shifted 2
                // pixels.
                Path P = DoGetShape(W - StrokeWidth, H - StrokeWidth ).Pth;
                P.offset(StrokeWidth/2, 0);
                CurrentClipPath = P;
            }

            return CurrentClipPath;
        }
        finally
        {
            ReadLock.unlock();
        }
    }
    
    public void DrawShape(Canvas C)
    {
        DoDrawShape(C);
    }
    
    public void OnSizeChanged(int Width, int Height)
    {
    	try
        {    
            WriteLock.lock();
        	// A fresh ShapeData for the new size replaces the old one, and the clip path is
        	// dropped so it is rebuilt for the new size.
        	CurrentShapeData = DoGetShape(Width, Height);	
    		CurrentClipPath = null;
        }
        finally
        {
            WriteLock.unlock();
        }
    }
    
    public Drawable GenerateDrawable()
    {
        try
        {
            ReadLock.lock();
            return DoCreateDrawable();
        }
        finally
        {
        	ReadLock.unlock();
        }
    }
    
    /**
     * Builds a path for any size without touching the stored shape or taking the lock.
     */
    public Path GetShape(int Width, int Height)
    {
        return DoGetShape(Width, Height).Pth;
    }
    
	public Point GetChamferMarginTop()
	{
		try
	    {
			ReadLock.lock();
		    return CurrentShapeData.ChamferMarginTop ; 
	    }
	    finally
	    {
	    	ReadLock.unlock(); 
	    }
	}
		
	public Point GetChamferMarginBottom()
	{
		try
	    {
	    	ReadLock.lock();
	    	return CurrentShapeData.ChamferMarginBottom; 
	    }
	    finally
	    {
	    	ReadLock.unlock(); 
	    }
	}
		    

    
    private ShapeData DoGetShape( int Width, int Height )
    {
        // A null result from the factory is turned into IllegalArgumentException.
        ShapeData Rtn = WidgetShapeFactory.Instance().GetShape(ViewShape, Width, Height, ViewShapeRadius);
        if (Rtn == null)
        	throw new IllegalArgumentException();
        
        return Rtn;
    }
    
    private void ResetShape()
    {
    	try
        {
            WriteLock.lock();
    		CurrentClipPath = null;
            CurrentShapeData = null;
        }
        finally
        {
            WriteLock.unlock();
        }
    }
    
    private GlassShapeFactory GetGlassShapeFactory()
    {
    	if (GlassShape == null)
    		GlassShape = new GlassShapeFactory();

    	return GlassShape;
    }
    
    private GradientShapeFactory GetGradientShapeFactory()
    {
    	if (GradientShape == null)
    		GradientShape = new GradientShapeFactory();

    	return GradientShape;
    }
    
    private void DoDrawShape(Canvas C)
    {
    	try
        {

            ReadLock.lock();   
            // Only the two legal styles draw; any other value throws.
            switch (ShapeStyle)
            {
                case STYLE_GRADIENT:
                	GetGradientShapeFactory().DrawShape(C, CurrentShapeData, FillColor, BorderColor, StrokeWidth);
                    break;
                case STYLE_GLASS:
                	GetGlassShapeFactory().DrawShape(C, CurrentShapeData, FillColor, BorderColor, StrokeWidth);
                    break;

                default:
                	throw new IllegalArgumentException();
            }
        }
        finally
        {
            ReadLock.unlock();
        }
    }
    
    private Drawable DoCreateDrawable()
    {
        try
        {
            ReadLock.lock();
            Bitmap Bmp;
            switch (ShapeStyle)
            {
                case STYLE_GRADIENT:
                	Bmp = GetGradientShapeFactory().CreateBitmap(CurrentShapeData, FillColor, BorderColor, StrokeWidth);
                    break;

                case STYLE_GLASS:
                	Bmp = GetGlassShapeFactory().CreateBitmap(CurrentShapeData, FillColor, BorderColor, StrokeWidth);
                    break;
                   
                default:
                	throw new IllegalArgumentException();
            }
            Drawable Rtn = null;
            // CreateBitmap gives null for zero-area bounds, so the drawable is null too.
            if (Bmp != null)
            	Rtn = new BitmapDrawable(ContextClerk.getContext().getResources(), Bmp);
            
            return Rtn;
        }
        finally
        {
            ReadLock.unlock();
        }
    }
    
    public static void CheckLegalStyle(int Style )
    {
        // Example: style 2 equals STYLE_LAST and throws, and style -1 equals STYLE_FIRST and
        // throws.
        if (Style <= STYLE_FIRST || Style >= STYLE_LAST)
        	throw new IllegalArgumentException();
    }

	public int getViewShapeRadius() {
		return ViewShapeRadius;
	}

	/**
	 * Unlike SetViewShapeRadius, this stores the value as given, without clamping or clearing the
	 * stored shape.
	 */
	public void setViewShapeRadius(int viewShapeRadius) {
		ViewShapeRadius = viewShapeRadius;
	}

	 public void SetBorderPaint(Paint P)
	 {
		 // Sets the given paint to stroke mode with the current stroke width and the border color
		 // passed through ColorHelper.SetAlpha with 0.75.
		 P.setStrokeWidth( GetStrokeWidth() );
	    	P.setStyle(Paint.Style.STROKE);
	    	P.setColor( ColorHelper.SetAlpha( BorderColor, 0.75f ) );
	 }
}
