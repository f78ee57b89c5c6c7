/*
 * Base for shape renderers: subclasses draw a ShapeData and name a key prefix. CreateBitmap draws
 * into a new bitmap only when the shared BitmapCache lacks one under the same key.
 */
package com.jalnenix.ui.widgets.interfaces;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zenlenix.useful.BitmapCache;
import com.jalnenix.ui.effects.ShapeData;

abstract class ShapeFactoryBase 
{
protected Paint P = new Paint();

public Bitmap CreateBitmap( ShapeData Data, int FillColor, int BorderColor, int StrokeWidth )
{
	Bitmap Rtn = null;
	int W = Data.Bounds.width();
	int H = Data.Bounds.height(); 
	// Zero-area bounds return null without touching the cache.
	if ( W * H > 0 ) 
	{
		String Key = BuildKey( W + StrokeWidth, H + StrokeWidth, 
				FillColor, BorderColor, StrokeWidth );
		BitmapCache BC = BitmapCache.Instance();
		Rtn = BC.GetBitmap( Key );
		if ( Rtn == null )
		{
			Rtn = Bitmap.createBitmap( W + StrokeWidth, H + StrokeWidth, Bitmap.Config.ARGB_8888 ); 
			Canvas C = new Canvas( Rtn );
			// The bitmap is StrokeWidth larger than the bounds, and drawing shifts by (StrokeWidth
			// - 1) / 2 in integer math: stroke 4 on 100 by 40 bounds gives a 104 by 44 bitmap,
			// shifted 1 pixel.
			C.translate( (StrokeWidth - 1)/2, (StrokeWidth - 1)/2 );
			DrawShape( C, Data, FillColor, BorderColor, StrokeWidth );
			BC.StoreBitmap( Key, Rtn );
		}
	}
	return Rtn;
}

abstract public void DrawShape(
        Canvas C,
        ShapeData Data,
        int FillColor,
        int BorderColor,
        int StrokeWidth );

abstract protected String GetKeyPrefix();

protected String BuildKey(
        int Width,
        int Height,
        int FillColor,
        int BorderColor,
        int StrokeWidth)
{
	// Numbers are joined with a separator, so different values never give the same key.
	return String.format( "%s_%d_%d_%d_%d_%d", GetKeyPrefix(),
			Width, Height, FillColor, BorderColor, StrokeWidth );
}
}
