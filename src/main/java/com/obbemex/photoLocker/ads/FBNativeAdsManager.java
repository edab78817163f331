/*
 * Wraps the Facebook NativeAdsManager behind the FBNativeAdsTemplate contract. The constructor
 * builds the underlying manager at once. load() attaches a listener that forwards success or
 * failure to the template's callback, then requests ads with all media cached. nextNativeAds()
 * hands the ads out one at a time. getInstance keeps one shared instance until reset() clears it.
 */
package com.obbemex.photoLocker.ads;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

public class FBNativeAdsManager extends FBNativeAdsTemplate {

  private static final String TAG = "FBNativeAdsInterstitial";
  private static FBNativeAdsManager sFBNativeAdsManager;
  private Context context;
  private NativeAdsManager nAManager;
  private String placementId;
  /**
   * currentCount is set to the unique ad count on load, decremented for each ad handed out, and
   * zeroed on error or when the manager returns null.
   */
  private int currentCount = 0, count;

  public FBNativeAdsManager(Context context, String placementID, int count) {
    this.context = context;
    this.placementId = placementID;
    this.count = count;
    loadNativeAds(context, placementID, count);
  }

  /**
   * The arguments take effect only on the first call after start-up or reset(); later calls return
   * the existing instance and ignore them.
   */
  public static FBNativeAdsManager getInstance(Context context, String placementID, int count) {
    if (sFBNativeAdsManager == null) {
      sFBNativeAdsManager = new FBNativeAdsManager(context, placementID, count);
    }
    return sFBNativeAdsManager;
  }

  public static void reset() {
    sFBNativeAdsManager = null;
  }

  @Override
  public void loadNativeAds(Context context, String placementID, int count) {
    nAManager = new NativeAdsManager(context, placementID, count);
  }

  @Override
  public boolean isLoaded() {
    return nAManager.isLoaded();
  }

  @Override
  public void load() {
    nAManager.setListener(new NativeAdsManager.Listener() {
      @Override
      public void onAdsLoaded() {
        currentCount = nAManager.getUniqueNativeAdCount();;
        onFBAdsLoaded();
      }

      @Override
      public void onAdError(AdError adError) {
        currentCount = 0;
        Log.d(TAG, "onAdError: " + adError.getErrorMessage());
        onFBAdsError();
      }
    });
    nAManager.loadAds(NativeAd.MediaCacheFlag.ALL);
  }

  @Override
  @Nullable
  public NativeAd nextNativeAds() {
    NativeAd nativeAd = nAManager.nextNativeAd();
    if (nativeAd==null) {
      currentCount = 0;
    } else {
      currentCount --;
    }
    return nativeAd;
  }
}
