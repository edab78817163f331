package com.obbemex.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * Shows the texts given to setData one after the other, switching every few seconds while the
 * animation runs.
 */
public class MyTextSwitcher extends TextSwitcher {

    private static final long SWITCH_DELAY_MILLIS = 3000;

    private String[] mTexts = new String[0];
    private int mIndex;
    private boolean mRunning;

    private final Runnable mSwitch = new Runnable() {
        @Override
        public void run() {
            if (mTexts.length > 1) {
                mIndex = (mIndex + 1) % mTexts.length;
                setText(mTexts[mIndex]);
            }
            postDelayed(this, SWITCH_DELAY_MILLIS);
        }
    };

    public MyTextSwitcher(Context context) {
        this(context, null);
    }

    public MyTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    /**
     * Shows the first text at once. A layout without child TextViews gets two plain ones.
     */
    public void setData(String[] texts) {
        if (getChildCount() == 0) {
            setFactory(new ViewFactory() {
                @Override
                public View makeView() {
                    TextView textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER);
                    return textView;
                }
            });
        }
        mTexts = texts == null ? new String[0] : texts;
        mIndex = 0;
        if (mTexts.length > 0)
            setCurrentText(mTexts[0]);
    }

    public void startAnimation() {
        if (mRunning)
            return;
        mRunning = true;
        postDelayed(mSwitch, SWITCH_DELAY_MILLIS);
    }

    public void stopAnimation() {
        mRunning = false;
        removeCallbacks(mSwitch);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
