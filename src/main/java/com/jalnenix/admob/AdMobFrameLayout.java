package com.jalnenix.admob;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that would hold an ad banner when ads are enabled; with ads off it is a plain
 * FrameLayout.
 */
public class AdMobFrameLayout extends FrameLayout {
	/**
	 * The two-argument constructor is the one used when this view is inflated from layout XML.
	 */
	public AdMobFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
