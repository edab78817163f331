package com.obbemex.photoLocker.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The banner of the album, photo, gallery and login screens: a Facebook native ad with an AdMob
 * banner under it as the fallback, loaded by a NativeMultiAdsView made from this view's own
 * SandwichNativeAdsView attributes.
 */
public class SandwichNativeAdsView extends FrameLayout {

    private final NativeMultiAdsView mAdsView;

    public SandwichNativeAdsView(Context context) {
        this(context, null);
    }

    public SandwichNativeAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdsView = new NativeMultiAdsView(context, attrs);
        // The attributes also carry this view's id and padding, which the inner view must not repeat.
        mAdsView.setId(View.NO_ID);
        mAdsView.setPadding(0, 0, 0, 0);
        addView(mAdsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void load() {
        mAdsView.load();
    }

    public void pause() {
        mAdsView.pause();
    }

    public void resume() {
        mAdsView.resume();
    }

    public void destroy() {
        mAdsView.destroy();
    }
}
