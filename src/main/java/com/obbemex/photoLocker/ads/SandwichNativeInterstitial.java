/*
 * Loads a Facebook interstitial and, if it fails, an AdMob interstitial in its place, then shows
 * whichever is ready, preferring Facebook. load() creates the Facebook ad, sets its listener and
 * starts the request. Its error callback destroys the Facebook ad and requests the AdMob one,
 * adding any configured test devices. Both ads start as null, so show() does nothing and isReady()
 * returns false until load() has run. destroy() releases only the Facebook ad.
 */
package com.obbemex.photoLocker.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import library.FacebookInterstialAd;

public class SandwichNativeInterstitial {

  private final Activity activity;
  private final String mAdmobId;
  private final String mTestDevices;
  private InterstitialAd mAdmobInterstitial;
  private NativeAdsManager nativeAd;
  private FacebookInterstialAd mFbInterstitial;
  private final String mFBPlacementId;

  public SandwichNativeInterstitial(Activity activity, String facebookPlacementID, String admobId, String testDevices) {
    this.mFBPlacementId = facebookPlacementID;
    this.mAdmobId = admobId;
    this.mTestDevices = testDevices;
    this.activity = activity;
  }

  public void show() {
    // Falls through to AdMob only when the Facebook ad is missing or not ready; if neither ad is
    // ready, nothing is shown.
    if (mFbInterstitial != null && mFbInterstitial.isReady()) {
      mFbInterstitial.show();
    } else if (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()) {
      mAdmobInterstitial.show();
    }
  }

  public boolean isReady() {
    return (mFbInterstitial != null && mFbInterstitial.isReady()) ||
            (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded());
  }

  public void load() {
    nativeAd = new NativeAdsManager(activity, mFBPlacementId, 5);
    mFbInterstitial = new FacebookInterstialAd(activity, mFBPlacementId);
    mFbInterstitial.setListener(new InterstitialAdListener() {
      @Override
      public void onInterstitialDisplayed(Ad ad) {

      }

      @Override
      public void onInterstitialDismissed(Ad ad) {

      }

      @Override
      public void onError(Ad ad, AdError adError) {
        // The failed Facebook ad is destroyed but kept in the field; its isReady() is still
        // checked first in show() and isReady() before the AdMob ad is considered.
        mFbInterstitial.destroy();
        mAdmobInterstitial = new InterstitialAd(activity);
        mAdmobInterstitial.setAdUnitId(mAdmobId);

        AdRequest.Builder interstitialAdRequest = new AdRequest.Builder();
        addTestDeviceId(interstitialAdRequest, mTestDevices);
        mAdmobInterstitial.loadAd(interstitialAdRequest.build());
        // Attaches an empty listener, so AdMob load, open and close events trigger nothing here.
        mAdmobInterstitial.setAdListener(new AdListener() {});
      }

      @Override
      public void onAdLoaded(Ad ad) {

      }

      @Override
      public void onAdClicked(Ad ad) {

      }

      @Override
      public void onLoggingImpression(Ad ad) {

      }
    });
    // The listener is bound when the load starts, so it is set first.
    mFbInterstitial.load();
  }

  /**
   * Splits on commas and trims each ID, so "a, b" adds "a" and "b"; a null or empty string adds
   * nothing.
   */
  private static void addTestDeviceId(AdRequest.Builder adRequest, String deviceIdStr) {
    if (!TextUtils.isEmpty(deviceIdStr)) {
      String[] deviceIds = deviceIdStr.split(",");
      for (int i = 0; i < deviceIds.length; i++) {
        adRequest.addTestDevice(deviceIds[i].trim());
      }
    }
  }

  public void destroy() {
    // The AdMob interstitial is left untouched here.
    if (mFbInterstitial != null) {
      mFbInterstitial.destroy();
    }
  }
}
