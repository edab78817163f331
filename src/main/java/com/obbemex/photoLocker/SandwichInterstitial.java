/*
 * Loads an interstitial ad from Facebook first and, if that load reports an error, falls back to
 * an AdMob interstitial; show then displays whichever ad is ready. load must be called before
 * isReady or show do anything, and the AdMob ad exists only after the Facebook ad fails. Both ad
 * listeners forward open, click and close events to the one optional Callback set through
 * setCallback. destroy releases only the Facebook ad.
 */
package com.obbemex.photoLocker;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.obbemex.photoLocker.ads.AdmobAdCallback;
import com.obbemex.photoLocker.ads.AdmobInterstitial;

import library.AdsHelper;
import library.FacebookInterstialAd;

public class SandwichInterstitial {
	private final String mFBPlacementId;
	private final String mAdmobId;
	private final String mTestDevices;
	private final Activity activity;

	private FacebookInterstialAd mFbInterstitial;
	private AdmobInterstitial mAdmobInterstitial;
	/**
	 * May be null; every forward checks it at event time, so it can be set before or after load.
	 */
	private Callback mCallback;

	public SandwichInterstitial(Activity activity, String fbPlacementId,  String admobAdcode, String testDevices) {
		this.mFBPlacementId = fbPlacementId;
		this.mAdmobId = admobAdcode;
		this.mTestDevices = testDevices;
		this.activity = activity;
	}

	private static void addTestDeviceId(AdRequest.Builder builer, String testDeviceId){
		AdsHelper.addTestDeviceId(testDeviceId);
	}

	/**
	 * Looks up a string resource by name at runtime; an id of 0 means no such resource and is
	 * reported as a NullPointerException carrying the name.
	 */
	private static String getStringResourceByName(Context ctx, String aString) throws Exception {
		String packageName = ctx.getPackageName();
		int resId = ctx.getResources().getIdentifier(aString, "string", packageName);
		if (resId == 0) {
			throw new NullPointerException("Resource not found Exception " + aString);
		}
		return ctx.getString(resId);
	}
	
	public void destroy() {
		if(mFbInterstitial != null){
			mFbInterstitial.destroy();
		}
	}
	
	/**
	 * Facebook is checked first, in the same order that show uses.
	 */
	public boolean isReady() {
		
		if(mFbInterstitial != null && mFbInterstitial.isReady()) {
			return true;
		}
		
		if(mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()) {
			return true;
		}
		
		return false;
	}
	
	public void load(){
		// Each call replaces any earlier Facebook ad object.
		mFbInterstitial = new FacebookInterstialAd(activity,  mFBPlacementId);
		
		mFbInterstitial.setListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				if(mCallback != null){
					mCallback.onAdOpened();
				}
			}
			
			@Override
			public void onInterstitialDismissed(Ad ad) {
				if(mCallback != null){
					mCallback.onAdClosed();
				}
			}
			
			@Override
			public void onError(Ad ad, AdError error) {
				// fall back to AdMob when the Facebook ad fails
				mFbInterstitial.destroy();
				
				// A new AdMob interstitial is created each time the Facebook ad reports an error.
				mAdmobInterstitial = new AdmobInterstitial(activity);
				mAdmobInterstitial.setAdUnit(mAdmobId);
				AdRequest.Builder builder = new AdRequest.Builder();
				addTestDeviceId(builder, mTestDevices);
				
				mAdmobInterstitial.setAdListener(new AdmobAdCallback() {
					@Override
					public void onAdClosed() {
						if(mCallback != null){
							mCallback.onAdClosed();
						}
					}
					
					@Override
					public void onAdLeftApplication() {
						// AdMob's leaving-the-app event is forwarded as a click.
						if(mCallback != null){
							mCallback.onAdClicked();
						}
					}
					
					@Override
					public void onAdShowned() {
						if(mCallback != null){
							mCallback.onAdOpened();
						}
					}
				});
				// loadAd throws unless the listener is set.
				mAdmobInterstitial.loadAd();
			}
			
			// Load completion is not forwarded, so callers poll isReady.
			@Override
			public void onAdLoaded(Ad ad) {
			}
			
			@Override
			public void onAdClicked(Ad ad) {
				if(mCallback != null){
					mCallback.onAdClicked();
				}
			}
			
			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		// The listener is bound when the load starts, so it is set first.
		mFbInterstitial.load();
	}
	
	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}
	
	/**
	 * Does nothing when neither ad is ready.
	 */
	public void show() {
		if(mFbInterstitial != null && mFbInterstitial.isReady()) {
			mFbInterstitial.show();
		} else if(mAdmobInterstitial != null && mAdmobInterstitial.isLoaded()) {
			mAdmobInterstitial.show();
		}
	}
	
	/**
	 * Events forwarded from whichever ad network is in use.
	 */
	public interface Callback {
		public abstract void onAdOpened();
		public abstract void onAdClicked();
		public abstract void onAdClosed();
	}
}
