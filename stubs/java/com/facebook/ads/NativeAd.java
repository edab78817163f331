// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads): a placeholder ad with plain texts and no images.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd extends NativeAdBase {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<View> mRegistered = new ArrayList<>();
    private AdListener mListener;
    private boolean mDestroyed;

    public NativeAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /** Completes on the main looper with onAdLoaded. */
    public void loadAd(LoadAdConfig config) {
        mListener = config.listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) mListener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public String getAdvertiserName() {
        return "Ad";
    }

    public String getAdTitle() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "Sponsored";
    }

    public String getAdBody() {
        return "Sponsored";
    }

    public String getAdSubtitle() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    /** No images: an empty image of size 0 x 0. */
    public Image getAdCoverImage() {
        return new Image();
    }

    public Image getAdIcon() {
        return new Image();
    }

    /** No rating. */
    public Rating getAdStarRating() {
        return null;
    }

    /** There is no image to download; the view is left empty. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    public void setMediaViewAutoplay(boolean autoplay) {
    }

    /** Clicks on the given views report onAdClicked. */
    public void registerViewForInteraction(View adView, MediaView mediaView, List<View> clickableViews) {
        register(clickableViews);
    }

    public void registerViewForInteraction(View adView) {
        register(Collections.singletonList(adView));
    }

    private void register(List<View> views) {
        unregisterView();
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onAdClicked(NativeAd.this);
                }
            });
            mRegistered.add(view);
        }
    }

    public void unregisterView() {
        for (View view : mRegistered) {
            view.setOnClickListener(null);
        }
        mRegistered.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        mDestroyed = true;
    }

    public static class Image {
        public int getWidth() {
            return 0;
        }

        public int getHeight() {
            return 0;
        }
    }

    /** Never handed out: getAdStarRating answers null. */
    public static class Rating {
        public double getValue() {
            return 0;
        }

        public double getScale() {
            return 0;
        }
    }

    public static class LoadAdConfig {
        final NativeAdListener listener;

        LoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private NativeAdListener mListener;

        public LoadConfigBuilder withAdListener(NativeAdListener listener) {
            mListener = listener;
            return this;
        }

        public LoadConfigBuilder withMediaCacheFlag(MediaCacheFlag flag) {
            return this;
        }

        public LoadAdConfig build() {
            return new LoadAdConfig(mListener);
        }
    }
}
