/*
 * Large, padded title for the popup menu. It draws the theme's list divider along its bottom edge
 * and shifts its text 50 pixels to the right.
 */
package com.jalnenix.ui.popupmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.jalnenix.ui.widgets.TextStyleTextView;

class TitleTextView extends TextStyleTextView {

	private Drawable Divider = null;
	
	public TitleTextView(Context context) {
		super(context, null);
		
		 setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
         setPadding(30, 30, 30, 30);
         GetDivider();
        
	}

	
	
	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		
        super.onMeasure(wMeasureSpec, hMeasureSpec);

      
        int width = getMeasuredWidth();

        int height = getMeasuredHeight();
        
        setMeasuredDimension(width, height);
    }
    
	
	@Override
	public void onDraw(Canvas C)
	{
		C.save();
		try{
			// The divider covers the bottom 10 pixels across the full width. It is drawn before
			// the translate, so it does not move with the text. Restoring in finally keeps the
			// translate from carrying over to later drawing on the canvas.
			Divider.setBounds(0, getHeight() - 10, getWidth(), getHeight());
			Divider.draw(C);
			C.translate(50f,0f);
			super.onDraw(C);
		} finally {
			C.restore();
		}
	}
	
	private void  GetDivider()
    {
        // Reads android.R.attr.listDivider from the current theme. The TypedArray is recycled
        // right after the drawable is taken, as Android requires.
        int [] attrs ={ android.R.attr.listDivider};
        TypedArray ta = getContext().obtainStyledAttributes(attrs);

        // the theme's list divider drawable
        Divider = ta.getDrawable(0);

        ta.recycle();
    }
	
}
