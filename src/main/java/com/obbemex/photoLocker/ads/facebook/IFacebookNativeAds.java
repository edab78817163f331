/*
 * Abstract base for a native-ad source: subclasses load ads and hand them out one at a time, and
 * call onFBAdsLoaded or onFBAdsError so the registered callback, if any, learns the outcome.
 */
package com.obbemex.photoLocker.ads.facebook;

import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.ads.NativeAd;

public abstract class IFacebookNativeAds {
    public void onFBAdsError() {
        if (mCallback !=null){
            mCallback.onAdsError();
        }
    }
    public void onFBAdsLoaded() {
        if (mCallback!=null){
            mCallback.onAdsLoaded();
        }
    }

    public abstract boolean isLoaded();

    public abstract void load();

    public abstract void loadNativeAds(Context context, String placementId, int adCount);

    /**
     * Return the next native ad, or null if none is available.
     * */
    @Nullable
    public abstract NativeAd nextNativeAds();

    /**
     * Single listener: setCallback replaces any earlier one, and null silences both notifications.
     */
    private FBNativeAdsCallback mCallback;

    public void setCallback(FBNativeAdsCallback callback) {
        mCallback =callback;
    }

    public interface FBNativeAdsCallback{
        void onAdsLoaded();
        void onAdsError();
    }
}
