package com.jalnenix.ui.popupmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlenix.useful.GoldenCut;
import com.jalnenix.ui.widgets.TextStyleTextView;

/**
 * One menu row: an optional square icon on the left, then the text.
 */
class MenuItemView extends ViewGroup {

	private ImageView IconView = null;
	private TextStyleTextView ItemText = null;
	
	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SetUpUI();
	}

    public void SetIcon(Drawable Icon)
    {
        boolean Changed = false;
        if (Icon == null){
            if (IconView != null){
                Changed = true;
                removeView(IconView);
                IconView = null;
            }

        } else {
            if (IconView == null) {
                Changed = true;
                IconView = new ImageView(getContext(), null);
                addView(IconView);
            }
            IconView.setImageDrawable(Icon);
        }

        // A relayout is needed only when the icon is added or removed; swapping the drawable keeps
        // the same size.
        if (Changed) requestLayout();
    }
	
	public void SetText(String Text)
	{

		ItemText.setText(Text);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    	int Width = View.MeasureSpec.getSize(widthMeasureSpec);
    	int WidthSpec = View.MeasureSpec.makeMeasureSpec(Width, View.MeasureSpec.EXACTLY);
    	int HeightSpec = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
    	
    	// measures text view with a full width and wrap height
    	ItemText.measure(WidthSpec, HeightSpec);
    	
    	int IconHeight = 0;
    	int IcoMargin = 0;
    	if (IconView != null)
    	{
    		// The icon size comes from the text height, and the margin from the icon size. Both
    		// are derived here and recomputed in onLayout, so the two must stay in step.
    		IconHeight = GoldenCut.GetLargePart(ItemText.getMeasuredHeight());
    		IcoMargin = GoldenCut.GetSmallPart(IconHeight);

	    	// measures text view again with remaining width, depending on known image size
            WidthSpec = View.MeasureSpec.makeMeasureSpec(Width-IconHeight-IcoMargin, View.MeasureSpec.EXACTLY);
	    	// The text is measured again, because its height can grow once it has less width and
	    	// wraps.
	    	ItemText.measure(WidthSpec, HeightSpec);
	    	
	    	// measure image measure image with corresponding size
	    	WidthSpec = View.MeasureSpec.makeMeasureSpec(IconHeight, View.MeasureSpec.EXACTLY);
	    	HeightSpec = View.MeasureSpec.makeMeasureSpec(IconHeight, View.MeasureSpec.EXACTLY);
	    	IconView.measure(WidthSpec, HeightSpec);
    	}

        // Only one icon height is added, not the margin, so the reported width under-counts by
        // IcoMargin.
        int ReqWidth = ItemText.getMeasuredWidth() + (IconView == null ? 0 :  IconHeight); // no extra margin just take the height so image and margins get the same size
        int ReqHeight = ItemText.getMeasuredHeight();
        setMeasuredDimension(ReqWidth, ReqHeight); // Since it is overriding the version onMeasure of ViewGroup, it is up to subclasses to call this afterwards
    }

	
	  /* (non-Javadoc)
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	
    	// places the icon vertically centered next to the text
    	if (IconView != null)
    	{
	    	int IconHeight = IconView.getMeasuredHeight();
	    	int IcoMargin = GoldenCut.GetSmallPart(IconHeight);
	    	// Centers the icon vertically against the text height, not against the row height.
	    	int IconTopOffset = (ItemText.getMeasuredHeight() - IconView.getMeasuredHeight()) / 2;
	    	
	    	int Width = r - l;
	    	IconView.layout(IcoMargin, IconTopOffset, IcoMargin+IconHeight, IconTopOffset + IconHeight);
	    	ItemText.layout(IcoMargin+IconHeight, 0, Width, ItemText.getMeasuredHeight());
    	
    	} else {
    		ItemText.layout(0,0,r-l, b-t);
    	}
    }
    
    
    private void SetUpUI()
    {
    	// no icon definition just enlarge font...
    
	
    	ItemText = new TextStyleTextView(getContext(), null);
    	ItemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
    	addView(ItemText);
    	
    }
}
