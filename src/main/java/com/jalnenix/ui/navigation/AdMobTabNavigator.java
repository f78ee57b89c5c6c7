/*
 * Adds an ad view below the tab navigator when ads are enabled and shrinks the navigator's own
 * area to make room. The ad is created once in the constructor, so whether ads are enabled must
 * not change afterwards: measure and layout check the flag again and use the ad view whenever it
 * is true. During measuring, the ad's natural height plus the style margin is taken from the
 * available height before the tabs and content are measured. During layout, the ad is placed along
 * the bottom edge.
 */
package com.jalnenix.ui.navigation;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.jalnenix.admob.AdMobFactory;
import com.jalnenix.style.ApplicationStyle;
import com.jalnenix.ui.navigation.interfaces.ITabNavigatorInterface;

/**************************************************************************************
* A TabNavigator that can be displayed on top of an AdMob Ad 
*************************************************************************************/
public class AdMobTabNavigator extends TabNavigator implements ITabNavigatorInterface {
	/**
	 * Ad view created only when ads were enabled at construction; stays null otherwise.
	 */
	private AdView AV = null;
	
	public AdMobTabNavigator(Context context) {
		super(context);
		SetupUI();
	}
	
	private void SetupUI() {		
		if (AdMobFactory.Instance().IsAdsEnabled() == true) {
			AV = AdMobFactory.Instance().CreateAdView(getContext(),true);
			addView(AV);
		}		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AV = null;			
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// With t=0, b=800, a 50 px ad and an 8 px margin, the navigator lays out in 0..742, there
		// is an empty gap from 742 to 750, and the ad fills 750..800.
		if (AdMobFactory.Instance().IsAdsEnabled() == true) {
			int AdHeight = AV.getMeasuredHeight();
			int Margin = ApplicationStyle.Instance().GetDefaultItemMargin();
			super.onLayout(changed, l, t, r, b - AdHeight - Margin); //leave room for the ad view
			// Coordinates are relative to this view, so the ad spans the full width from 0 to r-l.
			AV.layout(0, b - t - AdHeight, r - l, b - t);
		} else {
			super.onLayout(changed, l, t, r, b);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (AdMobFactory.Instance().IsAdsEnabled() == true) {
			// The ad is measured with no constraints so that its natural height is known before
			// the rest of the space is split.
			int UnSpecWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int UnSpecHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			AV.measure(UnSpecWidth, UnSpecHeight);

			int H = MeasureSpec.getSize(heightMeasureSpec);
			int Margin =  ApplicationStyle.Instance().GetDefaultItemMargin();
			
			// With H=800, a 50 px ad and an 8 px margin, the tabs and content get 742; the total
			// height then adds up to 50+742+8 = 800 again.
			int HeightSpec = MeasureSpec.makeMeasureSpec(H - AV.getMeasuredHeight() - Margin, MeasureSpec.UNSPECIFIED);
			super.onMeasure(widthMeasureSpec, HeightSpec);

			int TotW = getMeasuredWidth();
			int TotH = AV.getMeasuredHeight() + getMeasuredHeight() + Margin;

			setMeasuredDimension(TotW, TotH);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}	
}
