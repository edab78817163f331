/*
 * Base for native-ad sources: subclasses implement loading and ad retrieval, and report outcomes
 * through onFBAdsLoaded and onFBAdsError, which forward to a single optional callback. Setting a
 * callback replaces the previous one, and events that arrive with no callback set are dropped.
 */
package com.obbemex.photoLocker.ads;

import android.content.Context;
import androidx.annotation.Nullable;

import com.facebook.ads.NativeAd;

public abstract class FBNativeAdsTemplate {

  private FBNativeAdsCallback mCallback;

  public interface FBNativeAdsCallback {
    void onAdsLoaded();

    void onAdsError();
  }

  public void setCallback(FBNativeAdsCallback callback) {
    this.mCallback = callback;
  }

  public void onFBAdsLoaded() {
    if (mCallback != null) {
      mCallback.onAdsLoaded();
    }
  }

  public void onFBAdsError() {
    if (mCallback != null) {
      mCallback.onAdsError();
    }
  }

  public abstract void loadNativeAds(Context context, String placementID, int count);

  public abstract boolean isLoaded();

  public abstract void load();

  @Nullable
  public abstract NativeAd nextNativeAds();
}
