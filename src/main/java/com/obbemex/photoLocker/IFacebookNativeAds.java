/*
 * Native ad source: load, check readiness, then take the next ad, which may be null.
 */
package com.obbemex.photoLocker;

import androidx.annotation.Nullable;

import com.facebook.ads.NativeAd;

public interface IFacebookNativeAds {
	boolean isLoaded();
	void load();
	@Nullable
	NativeAd nextNativeAds();
}
