/*
 * Converts between dp and pixels using the display's density. The plain pair uses densityDpi,
 * while the _X and _Y pairs use the physical horizontal and vertical dpi.
 */
package com.zenlenix.useful;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class GraphicsHelper {

	public static int ConvertDpToPixel(float Dp,Context Ctxt) {
		Resources Res = Ctxt.getResources();
		DisplayMetrics Metrics = Res.getDisplayMetrics();

		// At 160 dpi one dp is one pixel, so at 480 dpi, 10 dp gives 30 px; the int cast
		// truncates.
		return (int) ((Metrics.densityDpi / 160f) * Dp);
	}

	public static int ConvertPixelsToDp(int Px, Context Ctxt) {
		Resources Res = Ctxt.getResources();
		DisplayMetrics Metrics = Res.getDisplayMetrics();

		// At 480 dpi, 31 px gives 10.33, which is truncated to 10 dp.
		return (int)  (Px / (Metrics.densityDpi / 160f));
	} 
	
	
	public static int ConvertDpToPixel_X(float Dp,Context Ctxt) {
		Resources Res = Ctxt.getResources();
		DisplayMetrics Metrics = Res.getDisplayMetrics();

		return (int) ((Metrics.xdpi / 160f) * Dp);
	}
	
	public static int ConvertPixelsToDp_X(int Px, Context Ctxt) {
		Resources Res = Ctxt.getResources();
		DisplayMetrics Metrics = Res.getDisplayMetrics();

		return (int)  (Px / (Metrics.xdpi / 160f));
	}
	

	public static int ConvertDpToPixel_Y(float Dp,Context Ctxt) {
		Resources Res = Ctxt.getResources();
		DisplayMetrics Metrics = Res.getDisplayMetrics();

		return (int) ((Metrics.ydpi / 160f) * Dp);
	}
	
	public static int ConvertPixelsToDp_Y(int Px, Context Ctxt) {
		Resources Res = Ctxt.getResources();
		DisplayMetrics Metrics = Res.getDisplayMetrics();

		return (int)  (Px / (Metrics.ydpi / 160f));
	} 
}
