// Stand-in for Facebook Audience Network's InterstitialAd (com.facebook.ads): loads a placeholder that shows nothing and is dismissed at once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /** Completes on the main looper with onAdLoaded. */
    public void loadAd(LoadAdConfig config) {
        mListener = config.listener;
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) return;
                mLoaded = true;
                if (mListener != null) mListener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean isAdInvalidated() {
        return mDestroyed;
    }

    /** The placeholder is displayed and dismissed on the main looper; the ad is used up. */
    public boolean show() {
        if (!mLoaded || mDestroyed) return false;
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialDisplayed(InterstitialAd.this);
                    mListener.onLoggingImpression(InterstitialAd.this);
                    mListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
    }

    public static class LoadAdConfig {
        final InterstitialAdListener listener;

        LoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener mListener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            mListener = listener;
            return this;
        }

        public LoadConfigBuilder withCacheFlags(CacheFlag flag) {
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(mListener);
        }
    }
}
