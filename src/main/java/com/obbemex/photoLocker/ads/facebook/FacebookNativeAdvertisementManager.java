/*
 * Keeps one Facebook native-ad source per placement id for the whole process, so ads loaded while
 * one screen is up can be taken by another. getInstance holds the single manager on the
 * application context. get makes a NativeAdsSource on the first request for a placement and
 * returns that same source afterwards, until reset drops them all. A source queues each NativeAd
 * whose load succeeds and hands them out oldest first through nextNativeAds, each one at most
 * once.
 */
package com.obbemex.photoLocker.ads.facebook;

import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps one source of Facebook native ads per placement for the whole app, so ads loaded on one
 * screen can be shown by another.
 */
public class FacebookNativeAdvertisementManager {

    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static FacebookNativeAdvertisementManager sInstance;

    private final Context mContext;
    private final Map<String, IFacebookNativeAds> mSources = new HashMap<>();

    private FacebookNativeAdvertisementManager(Context context) {
        mContext = context;
    }

    public static synchronized FacebookNativeAdvertisementManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored rather than the caller's, so the static instance
            // never holds on to a calling activity.
            sInstance = new FacebookNativeAdvertisementManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The source of the placement, made on first use. It loads one ad per load().
     */
    public synchronized IFacebookNativeAds get(String placementId) {
        // Keyed by the placement id string, so two calls with the same id share one queue of ads.
        IFacebookNativeAds source = mSources.get(placementId);
        if (source == null) {
            source = new NativeAdsSource(mContext, placementId);
            mSources.put(placementId, source);
        }
        return source;
    }

    /**
     * Forgets every source with the ads it holds, so each placement loads anew.
     */
    public synchronized void reset() {
        mSources.clear();
    }

    private static class NativeAdsSource extends IFacebookNativeAds {
        private final Context mContext;
        private final String mPlacementId;
        /**
         * Ads whose load has finished, oldest first; isLoaded and nextNativeAds both read this
         * queue.
         */
        private final LinkedList<NativeAd> mLoaded = new LinkedList<>();

        NativeAdsSource(Context context, String placementId) {
            mContext = context;
            mPlacementId = placementId;
        }

        @Override
        public boolean isLoaded() {
            return !mLoaded.isEmpty();
        }

        @Override
        public void load() {
            // Each load() call asks for exactly one more ad.
            loadNativeAds(mContext, mPlacementId, 1);
        }

        @Override
        public void loadNativeAds(Context context, String placementId, int adCount) {
            // Each pass starts its own request. With adCount 3, three requests start, and the
            // queue grows by one for each that succeeds, in the order they finish.
            for (int i = 0; i < adCount; i++) {
                final NativeAd nativeAd = new NativeAd(context, placementId);
                nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                        .withAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // A failed ad is destroyed and never queued; the base class's
                                // onFBAdsError is then called.
                                nativeAd.destroy();
                                onFBAdsError();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Queued before onFBAdsLoaded is called, so code reacting to it
                                // already finds isLoaded true.
                                mLoaded.add(nativeAd);
                                onFBAdsLoaded();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        })
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .build());
            }
        }

        @Nullable
        @Override
        public NativeAd nextNativeAds() {
            // poll removes the head, so an ad is handed out only once; it returns null when the
            // queue is empty.
            return mLoaded.poll();
        }
    }
}
