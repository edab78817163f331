// Stand-in for GestureImageView (com.polites.android): an ImageView that reports single taps (no zooming, so paging is never blocked).
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
    private final GestureDetector mDetector;
    private OnTapListener mSingleTapListener;
    private onViewState mViewStateListener;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSingleTapListener != null) {
                    mSingleTapListener.onSingleTapListener();
                }
                return true;
            }
        });
    }

    public void setSingleTapListener(OnTapListener listener) {
        mSingleTapListener = listener;
    }

    public void setViewStateChangedListener(onViewState listener) {
        // Only stored: nothing in this stub ever calls the listener, since nothing here zooms.
        mViewStateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public interface OnTapListener {
        void onSingleTapListener();
    }

    public interface onViewState {
        void onViewStateChanged(boolean canPaging);
    }
}
