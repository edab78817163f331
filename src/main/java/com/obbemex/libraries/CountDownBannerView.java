package com.obbemex.libraries;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A banner with a description over the time left, counting down each second.
 */
public class CountDownBannerView extends FrameLayout {

    private static final long SECOND = 1000L;

    private final TextView mDescription;
    private final TextView mTime;
    private CountDownTimer mTimer;

    public CountDownBannerView(Context context) {
        this(context, null);
    }

    public CountDownBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        column.setPadding(padding, padding, padding, padding);

        mDescription = new TextView(context);
        mDescription.setTextColor(Color.WHITE);
        mDescription.setGravity(Gravity.CENTER);
        mTime = new TextView(context);
        mTime.setTextColor(Color.WHITE);
        mTime.setTextSize(20);
        mTime.setGravity(Gravity.CENTER);

        column.addView(mDescription);
        column.addView(mTime);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * "1d 02:03:04" with days, "02:03:04" without.
     */
    private static String format(long millis) {
        long seconds = Math.max(0, millis) / SECOND;
        long days = seconds / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d",
                (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
        return days > 0 ? days + "d " + time : time;
    }

    public void setDescription(String description) {
        mDescription.setText(description);
    }

    /**
     * Counts down from millisRemaining; 0 shows 00:00:00 at once. A running countdown is replaced.
     */
    public void startCountDown(long millisRemaining) {
        stop();
        mTime.setText(format(millisRemaining));
        if (millisRemaining <= 0) return;

        mTimer = new CountDownTimer(millisRemaining, SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTime.setText(format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                mTime.setText(format(0));
            }
        }.start();
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
