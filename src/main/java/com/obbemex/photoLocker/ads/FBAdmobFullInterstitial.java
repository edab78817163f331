/*
 * Chooses between a Facebook native ad shown as a full-screen activity and an AdMob interstitial
 * kept as a fallback. load() sets a callback on the native-ad template and starts its request; the
 * AdMob interstitial is created and requested only when the template reports an error. isReady()
 * is the only method that switches the mode after construction, preferring the template when both
 * are loaded, so call it before isFacebook(). The caller then either shows the AdMob ad or starts
 * the configured activity class with startActivityForResult.
 */
package com.obbemex.photoLocker.ads;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class FBAdmobFullInterstitial {

  public static final int MODE_FB = 1;
  public static final int MODE_ADMOB = 2;

  private Activity activity;
  private FBNativeAdsTemplate fbTemplate;
  private InterstitialAd mAdmobInterstitial;
  private String mAdmobId, mTestDevices;
  private Class classType;
  private int MODE;

  public FBAdmobFullInterstitial(FBNativeAdsTemplate template, Class classType, Activity activity,
                                 String admobId, String testDevices) {
    // Starts in Facebook mode, so isFacebook() stays true until isReady() finds only the AdMob ad
    // loaded.
    this.MODE = MODE_FB;

    this.mAdmobId = admobId;
    this.mTestDevices = testDevices;
    this.activity = activity;
    this.fbTemplate = template;
    this.classType = classType;
  }

  public void showAdmobInterstitial(AdListener adListener) {
    // Does nothing if the fallback was never requested or has not finished loading; the listener
    // is attached just before showing.
    if (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()) {
      mAdmobInterstitial.setAdListener(adListener);
      mAdmobInterstitial.show();
    }
  }

  public void showFacebookInterstitial(Fragment fragment, int requestCode) {
    Intent intent = new Intent(fragment.getContext(), classType);
    fragment.startActivityForResult(intent, requestCode);
  }

  public void showFacebookInterstitial(Activity activity, int requestCode) {
    Intent intent = new Intent(activity, classType);
    activity.startActivityForResult(intent, requestCode);
  }

  public boolean isFacebook() {
    return MODE == MODE_FB;
  }

  public boolean isReady() {
    if (fbTemplate!=null && fbTemplate.isLoaded()) {
      MODE = MODE_FB;
    } else if (mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()) {
      MODE = MODE_ADMOB;
    } else {
      return false;
    }
    return true;
  }

  public void destroy() {

  }

  public void load() {
    fbTemplate.setCallback(new FBNativeAdsTemplate.FBNativeAdsCallback() {
      @Override
      public void onAdsLoaded() { }

      @Override
      public void onAdsError() {
        loadAdmobInterstitial();
      }
    });

    // When the template already holds ads no request is made, so neither callback fires from this
    // call and no AdMob fallback is requested.
    if (!fbTemplate.isLoaded()) {
      fbTemplate.load();
    }
  }

  private void loadAdmobInterstitial() {
    mAdmobInterstitial = new InterstitialAd(activity);
    mAdmobInterstitial.setAdUnitId(mAdmobId);

    AdRequest.Builder interstitialAdRequest = new AdRequest.Builder();
    if (!TextUtils.isEmpty(mTestDevices)) {
      // A value such as "a, b" yields the two trimmed IDs "a" and "b"; a null or empty string adds
      // none.
      String[] deviceIds = mTestDevices.split(",");
      for (int i = 0; i < deviceIds.length; i++) {
        interstitialAdRequest.addTestDevice(deviceIds[i].trim());
      }
    }
    mAdmobInterstitial.loadAd(interstitialAdRequest.build());
  }
}
