/*
 * Wraps the Google Mobile Ads interstitial API for one activity and relays its load and
 * full-screen events to an AdmobAdCallback. Callers set an ad unit with setAdUnit and a listener
 * with setAdListener, then call loadAd, which throws an Error if either is missing. The load
 * callback stores the loaded ad in mInterstitialAd, which isLoaded tests and show uses, and
 * attaches a full-screen callback that forwards clicks, shows and dismissals. A failed load clears
 * the stored ad.
 */
package com.obbemex.photoLocker.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstitial {

    private Activity mActivity;
    private String mAdUnit;
    private InterstitialAdLoadCallback mAdListener;
    private InterstitialAd mInterstitialAd;
    private AdmobAdCallback mAdmobAdCallback;

    public AdmobInterstitial(Activity activity) {
        this.mActivity = activity;
        this.mAdUnit = null;
        this.mAdListener = null;
        this.mInterstitialAd = null;
        mAdmobAdCallback = null;
    }

     /**
      * Drops only the ad reference; the listeners stay set, so a load still in flight can store a
      * new ad after this call.
      */
     public void destroy() {
        mInterstitialAd = null;
    }

    /**
     * True only between a successful load and the next show, destroy or failed load.
     */
    public boolean isLoaded() { return mInterstitialAd != null; }

     public void loadAd() {
        // setAdListener is what builds mAdListener, so calling loadAd before both setters have run
        // throws an unchecked Error.
        if (mAdUnit == null || mAdListener == null) {
            throw new Error("AdUnit and adCallback listener cannot be null");
        }
        AdRequest adRequest =  new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, mAdUnit, adRequest, mAdListener);
    }

    /**
     * The anonymous callbacks read mAdmobAdCallback at event time through the outer field, so a
     * later call to this method also redirects events from an ad that is already loaded.
     */
    public void setAdListener(AdmobAdCallback callback) {
        mAdmobAdCallback = callback;
        mAdListener =  new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAd = null;
                if (mAdmobAdCallback != null) {
                    mAdmobAdCallback.onAdFailedToLoad();
                }
            }
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // A full-screen callback is attached to every newly loaded ad, so events are
                // relayed for whichever ad show displays next.
                mInterstitialAd = interstitialAd;

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (mAdmobAdCallback != null) {
                            mAdmobAdCallback.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // A dismissal fires both onAdClosed and onAdLeftApplication, in that
                        // order. A show failure fires onAdClosed; impressions are not forwarded.
                        if (mAdmobAdCallback != null) {
                            mAdmobAdCallback.onAdClosed();
                            mAdmobAdCallback.onAdLeftApplication();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        if (mAdmobAdCallback != null) {
                            mAdmobAdCallback.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        if (mAdmobAdCallback != null) {
                            mAdmobAdCallback.onAdShowned();
                        }
                    }
                });

                // The ad is stored before this call, so isLoaded already returns true inside the
                // client's onAdLoaded.
                if (mAdmobAdCallback != null) {
                    mAdmobAdCallback.onAdLoaded();
                }

            }
        };
    }

    /**
     * Must be called before loadAd; if the unit is null, loadAd throws.
     */
    public void setAdUnit(String adUnit) {
        mAdUnit = adUnit;
    }

    /**
     * Does nothing when no ad is held, so callers may call it without checking isLoaded first.
     */
    public void show() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(mActivity);
            // An ad is shown once, so isLoaded turns false until the next load.
            mInterstitialAd = null;
        }
    }

}
