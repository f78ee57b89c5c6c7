package com.jalnenix.admob;

import android.content.Context;

import com.google.android.gms.ads.AdView;

/**
 * Process-wide switch for ads and factory for a banner. There is no ad service here, so ads are
 * off and the answer never changes once a navigator was built.
 */
public class AdMobFactory {
	/**
	 * The single instance for the whole process.
	 */
	private static final AdMobFactory Instance = new AdMobFactory();

	public static AdMobFactory Instance() {
		return Instance;
	}

	public boolean IsAdsEnabled() {
		return false;
	}

	public AdView CreateAdView(Context Ctx, boolean AtBottom) {
		// AtBottom is not read, and the view gets no ad size or unit here.
		return new AdView(Ctx);
	}
}
