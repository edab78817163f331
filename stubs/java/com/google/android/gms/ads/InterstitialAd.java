// Stand-in for Google Mobile Ads' old InterstitialAd (com.google.android.gms.ads): loads a placeholder that is closed at once when shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private String mAdUnitId;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** Completes on the main looper with onAdLoaded. */
    public void loadAd(AdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mAdListener != null) mAdListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Opened and closed on the main looper; the ad is used up. */
    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                    mAdListener.onAdClosed();
                }
            }
        });
    }
}
