package com.zenlenix.useful;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

public class ButtonSizeHelper {
	
	/**
	 * Grows text one pixel at a time until width or height reaches the rect, then backs off one
	 * pixel. Assumes the text does not already exceed it.
	 */
	public static void FitButtonToRect(Button B, Rect R) {
		int BtnWidthSpecs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int BtnHeightSpecs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		B.measure(BtnWidthSpecs,BtnHeightSpecs);
		int W = B.getMeasuredWidth();
		int H = B.getMeasuredHeight();

		while (W < R.width() && H < R.height()) {
			B.setTextSize(TypedValue.COMPLEX_UNIT_PX, B.getTextSize()+1);
			
			// Now re-measure.
			B.measure(BtnWidthSpecs,BtnHeightSpecs);
			W = B.getMeasuredWidth();
			H = B.getMeasuredHeight();
		}
		
		// This one went over - so make smaller.
		B.setTextSize(TypedValue.COMPLEX_UNIT_PX, B.getTextSize()-1);

		// Re-measure so cascading events will get the correct size.
		B.measure(BtnWidthSpecs,BtnHeightSpecs);
	}
}
