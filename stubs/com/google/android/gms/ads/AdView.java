// Stand-in for the ad service's banner view, whose library is not served here. It shows nothing;
// ads are off (AdMobFactory.IsAdsEnabled() answers false), so nothing creates it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain View with no loadAd, unlike the library's AdView, a ViewGroup.
 */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}
}
