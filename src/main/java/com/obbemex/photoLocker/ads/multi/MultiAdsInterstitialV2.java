/*
 * Loads a Facebook interstitial and, if that load errors, destroys it and loads an AdMob
 * interstitial instead. isReady prefers a loaded, still-valid Facebook ad over a loaded AdMob one
 * and stores the choice in MODE. isFacebook reports that choice, so the caller knows whether to
 * call showFacebookInterstitial or showAdmobInterstitial. The callback passed to load fires when a
 * Facebook ad is dismissed, while AdMob events go to the listener given to showAdmobInterstitial.
 * destroy releases only the Facebook ad.
 */
package com.obbemex.photoLocker.ads.multi;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.obbemex.photoLocker.ads.AdmobAdCallback;
import com.obbemex.photoLocker.ads.AdmobInterstitial;

/**
 * Load Facebook interstitial first
 * then load admob interstitial if fb loaded error.
 *
 * After ads dismiss , callback to ready call back.
 *
 * */
public class MultiAdsInterstitialV2 {
    private static final int MODE_FB =1;
    private static final int MODE_ADMOB =2;
    private InterstitialAd mFbInterstitial;
    private AdmobInterstitial mAdmobInterstitial;

    private String mAdmobId ;
    private String mFacebookId;
    private String mFacebookTestDevices;
    private String mTestDevices;
    /**
     * Set only by the AdMob failure listener, which exists only after Facebook errored, so true
     * means both sources failed to load.
     */
    private boolean mLoadError =false;
    private static final String TAG = "MultiAdsInterstitialV2";
    private Activity activity;
    /**
     * Starts as Facebook, so isFacebook is true until isReady selects AdMob.
     */
    private int MODE = MODE_FB;


    public MultiAdsInterstitialV2(Activity context , String fbPlacementId, String fbTestDevices, String admobId, String admobTestDevices){
        mAdmobId =admobId;
        mFacebookId =fbPlacementId;
        mFacebookTestDevices =fbTestDevices;
        mTestDevices =admobTestDevices;
        this.activity = context;
    }

    private void loadAdmobInterstitial() {
        mAdmobInterstitial =new AdmobInterstitial(activity);
        mAdmobInterstitial.setAdUnit(mAdmobId);
        mAdmobInterstitial.setAdListener(new AdmobAdCallback(){
            @Override
            public void onAdFailedToLoad() {
                mLoadError =true;
            }
        });

        mAdmobInterstitial.loadAd();
    }


    public void destroy() {
        if (mFbInterstitial !=null){
            mFbInterstitial.destroy();
        }
    }


    public boolean isFacebook() {
        return MODE == MODE_FB;
    }
    public boolean isLoadAdsError() {
        return mLoadError;
    }

    /**
     * A Facebook ad that is loaded but invalidated is skipped, so a loaded AdMob ad can be chosen
     * instead. If neither source is ready, this returns false and MODE keeps its previous value.
     */
    public boolean isReady() {
        if (mFbInterstitial !=null){
            if (mFbInterstitial.isAdLoaded()){
                if (mFbInterstitial.isAdInvalidated()){
                    //ignore
                }else {
                    MODE = MODE_FB;
                    return true;
                }
            }
        }
        if (mAdmobInterstitial !=null){
            if (mAdmobInterstitial.isLoaded()){
                MODE = MODE_ADMOB;
                return true;
            }
        }

        return false;
    }

    public void load(final Callback callback) {
        // Test device ids arrive as one comma-separated string, so "a,b" registers two ids. The
        // parts are not trimmed, and a null or empty string skips registration.
        if (!TextUtils.isEmpty(mFacebookTestDevices)) {
            String[] list = mFacebookTestDevices.split(",");
            for (int i = 0; i < list.length; i++) {
                AdSettings.addTestDevice(list[i]);
            }
        }
        // Each call replaces mFbInterstitial with a new ad for the placement, and the listener
        // below is bound to this load.
        mFbInterstitial = new InterstitialAd(activity, mFacebookId);

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Fires only for a dismissed Facebook ad; with a null callback the dismissal
                // passes silently.
                if (callback !=null){
                    callback.onPlayBackReady();
                }
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                mFbInterstitial.destroy();
                // Clearing the field makes isReady and showFacebookInterstitial skip Facebook, so
                // only the AdMob ad loaded next can be chosen.
                mFbInterstitial =null;
                Log.d(TAG, "onError: " +adError.getErrorMessage());
                loadAdmobInterstitial();

            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        Log.d(TAG, "load: loading FB ads");
        // The load is asynchronous and its outcome arrives through the listener, so isReady stays
        // false right after this call. CacheFlag.ALL asks the SDK to prefetch all of the ad's
        // media.
        mFbInterstitial.loadAd(
                mFbInterstitial.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .withCacheFlags(CacheFlag.ALL)
                        .build());

    }

    /**
     * Does nothing unless the AdMob ad exists and has loaded; when it has, the caller's callback
     * replaces the load-error listener before showing.
     */
    public void showAdmobInterstitial(AdmobAdCallback callback) {
        if (mAdmobInterstitial !=null){
            if (mAdmobInterstitial.isLoaded()){
                mAdmobInterstitial.setAdListener(callback); //update listener
                mAdmobInterstitial.show();
            }
        }
    }

    /**
     * Show fb interstitial ads
     *  */
    public void showFacebookInterstitial() {
        // Applies the same checks as the Facebook branch of isReady, so an absent, unloaded or
        // invalidated ad makes this call do nothing.
        if (mFbInterstitial !=null){
            if (mFbInterstitial.isAdLoaded()){
                if (mFbInterstitial.isAdInvalidated()){

                }else {
                    mFbInterstitial.show();
                }
            }
        }
    }



    /**
     * Implemented by the caller to continue its own work once a Facebook interstitial closes.
     */
    public interface Callback{
        //call when ads dismiss
        void onPlayBackReady();

    }



}
