// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.interstitial): loads a placeholder that is dismissed at once when shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback mCallback;

    private InterstitialAd() {
    }

    /** Completes on the main looper with onAdLoaded. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    /** Shown and dismissed on the main looper. */
    public void show(Activity activity) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onAdShowedFullScreenContent();
                    mCallback.onAdImpression();
                    mCallback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
