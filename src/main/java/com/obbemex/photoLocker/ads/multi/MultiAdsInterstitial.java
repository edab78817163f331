/*
 * Chooses between two interstitial sources. load gets a Facebook native-ad source from the manager
 * and starts an AdMob interstitial load only when that source reports an error. isReady checks
 * Facebook first and then AdMob, recording the winner in MODE so that isFacebook tells the caller
 * which show method to use. Call load, then isReady, then isFacebook. A Facebook ad is shown
 * through a separate activity started for a result, while an AdMob ad is shown directly.
 */
package com.obbemex.photoLocker.ads.multi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.obbemex.photoLocker.ads.AdmobAdCallback;
import com.obbemex.photoLocker.ads.AdmobInterstitial;
import com.obbemex.photoLocker.ads.facebook.FacebookNativeAdvertisementManager;
import com.obbemex.photoLocker.ads.facebook.FacebookNativeInterstitialActivity;
import com.obbemex.photoLocker.ads.facebook.IFacebookNativeAds;

public class MultiAdsInterstitial {
    public static final int MODE_FB =1;
    public static final int MODE_ADMOB =2;
    /**
     * Defaults to Facebook, so isFacebook returns true until isReady finds only AdMob loaded.
     */
    private int MODE =MODE_FB;
    private AdmobInterstitial mAdmobInterstitial;
    private IFacebookNativeAds fbTemplate;
    private String mAdmobId ;
    private String mFacebookId;
    private String mFacebookTestDevices;
    private String mTestDevices;
    /**
     * Set only by the AdMob failure listener, so it is true only once Facebook has errored and the
     * AdMob fallback has also failed to load.
     */
    private boolean mLoadError =false;
    private Activity activity;
    public MultiAdsInterstitial(Activity context , String fbPlacementId, String fbTestDevices, String admobId, String admobTestDevices){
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
                 Log.d("errors", "error: ");
                  mLoadError =true;
             }
         });
         mAdmobInterstitial.loadAd();
    }
    public boolean isFacebook() {
        return MODE == MODE_FB;
    }
    public boolean isLoadAdsError() {
        return mLoadError;
    }

    /**
     * Facebook wins when both sources are loaded. Before load, or while both are still loading,
     * this returns false and MODE keeps its previous value.
     */
    public boolean isReady() {
        if (fbTemplate!=null){
            if (fbTemplate.isLoaded()){
                MODE = MODE_FB;
                return true;
            }
        }
        if (mAdmobInterstitial!=null){
            if (mAdmobInterstitial.isLoaded()){
                MODE = MODE_ADMOB;
                return true;
            }
        }
        return false;
    }

    public void load() {
         fbTemplate = FacebookNativeAdvertisementManager.getInstance(activity.getApplicationContext())
                                                         .get(mFacebookId);
         // Only the error path does any work: a Facebook failure starts the AdMob load, so AdMob
         // is never requested while Facebook succeeds.
         fbTemplate.setCallback(new IFacebookNativeAds.FBNativeAdsCallback(){
             @Override
             public void onAdsLoaded( ) {
             }
             @Override
             public void onAdsError() {
                     loadAdmobInterstitial();
             }
         });
         fbTemplate.load();
    }
    /**
     * Does nothing if AdMob was never loaded or is not yet ready, in which case the given callback
     * receives nothing from this call.
     */
    public void showAdmobInterstitial(AdmobAdCallback callback) {
        if (mAdmobInterstitial!=null){
            if (mAdmobInterstitial.isLoaded()){
                mAdmobInterstitial.setAdListener(callback); //update listener
                mAdmobInterstitial.show();
            }
        }
    }

    /**
     * FacebookNativeInterstitialActivity shows the ad for this placement id, and its result
     * returns to the fragment's onActivityResult under requestCode.
     */
    public void showFacebookInterstitial(Fragment fragment, int requestCode) {
        final Intent intent = new Intent(fragment.getContext(), FacebookNativeInterstitialActivity.class);
        intent.putExtra(FacebookNativeInterstitialActivity.EXTRA_PLACEMENT_ID, mFacebookId);
        fragment.startActivityForResult(intent,requestCode);
    }
    public void showFacebookInterstitial(Activity activity, int requestCode) {
        final Intent intent = new Intent(activity, FacebookNativeInterstitialActivity.class);
        intent.putExtra(FacebookNativeInterstitialActivity.EXTRA_PLACEMENT_ID, mFacebookId);
        activity.startActivityForResult(intent,requestCode);
    }






    public void destroy() {
    }
}
