// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): a loaded banner is a grey placeholder with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private AdSize mAdSize;
    private String mAdUnitId;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** Completes on the main looper: the placeholder is shown, then onAdLoaded. */
    public void loadAd(AdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) return;
                removeAllViews();
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setTextColor(Color.BLACK);
                label.setGravity(Gravity.CENTER);
                label.setBackgroundColor(Color.LTGRAY);
                int height = mAdSize == null || mAdSize.getHeight() < 0 ? LayoutParams.WRAP_CONTENT
                        : (int) (mAdSize.getHeight() * getResources().getDisplayMetrics().density);
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
