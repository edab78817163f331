// Stand-in for Facebook Audience Network's NativeAdsManager (com.facebook.ads): loads the asked number of placeholder native ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mPlacementId;
    private final int mCount;
    private final List<NativeAd> mAds = new ArrayList<>();
    private Listener mListener;
    private boolean mLoaded;
    private int mNext;

    public NativeAdsManager(Context context, String placementId, int count) {
        mContext = context;
        mPlacementId = placementId;
        mCount = count;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void loadAds() {
        loadAds(NativeAdBase.MediaCacheFlag.ALL);
    }

    /** Completes on the main looper with onAdsLoaded. */
    public void loadAds(NativeAdBase.MediaCacheFlag flag) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAds.clear();
                for (int i = 0; i < mCount; i++) {
                    mAds.add(new NativeAd(mContext, mPlacementId));
                }
                mNext = 0;
                mLoaded = true;
                if (mListener != null) mListener.onAdsLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public int getUniqueNativeAdCount() {
        return mAds.size();
    }

    /** Cycles through the loaded ads; null before loading. */
    public NativeAd nextNativeAd() {
        if (mAds.isEmpty()) return null;
        return mAds.get(mNext++ % mAds.size());
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
