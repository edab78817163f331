/*
 * Wraps an Audience Network NativeAdsManager behind IFacebookNativeAds and forwards loading, the
 * loaded check and ad retrieval to it. getInstance keeps one shared instance.
 */
package com.obbemex.photoLocker;

import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

public class FacebookNativeAds implements IFacebookNativeAds {

	private static FacebookNativeAds sFacebookNativeAds;

	private NativeAdsManager manager;

	/*
	 * API < FacebookNativeAds Constructor >
	 */

	public FacebookNativeAds(Context context, String placementId, int adsCount) {
		manager = new NativeAdsManager(context, placementId, adsCount);
	}

	/**
	 * Once an instance is cached it is returned as is, so the context, placement and count of
	 * later calls are ignored; the check is not synchronized.
	 */
	public static FacebookNativeAds getInstance(Context context, String placementId, int adsCount) {
		if (sFacebookNativeAds != null) return sFacebookNativeAds;
		return sFacebookNativeAds = new FacebookNativeAds(context, placementId, adsCount);
	}

	/*
	 * API < Interface >
	 */

	@Override
	public boolean isLoaded() {
		return manager.isLoaded();
	}

	@Override
	public void load() {
		manager.loadAds();
	}

	@Nullable
	@Override
	public NativeAd nextNativeAds() {
		return manager.nextNativeAd();
	}

}
