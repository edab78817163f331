/*
 * Slides a floating action button down by its own height once content has scrolled down further
 * than that height, and slides it back when the scroll turns upward. mDySinceDirectionChange
 * accumulates scroll distance and restarts at zero on each direction change. mIsHiding and
 * mIsShowing keep a second animation of the same kind from starting, and a cancelled animation
 * starts the opposite one.
 */
package com.obbemex.photoLocker.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private boolean mIsHiding , mIsShowing;
    private int mDySinceDirectionChange;
    private static final String TAG = "ScrollAwareFABBehavior" ;

    /**
     * CoordinatorLayout needs this two-argument constructor to create the behavior from a layout
     * attribute.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) { }

    @Override public boolean onStartNestedScroll(
        CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild,
        View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are tracked, so horizontal-only scrolls never reach
        // onNestedPreScroll.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override public void onNestedPreScroll(
        CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dx,
        int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // A sign change cancels the running animation and restarts the count. For example, after
        // 80 px down and then 10 px up, the total becomes -10 rather than 70, so the button shows
        // at once.
        if ((dy > 0 && mDySinceDirectionChange < 0) ||
            (dy < 0 && mDySinceDirectionChange > 0)) {
            ViewCompat.animate(child).cancel();
            mDySinceDirectionChange = 0;
        }

        mDySinceDirectionChange += dy;

        // With a 56 px button, downward scrolls of 30 and 30 total 60, which exceeds 56 and hides
        // it.
        if (mDySinceDirectionChange > child.getHeight() && child.getVisibility() == View.VISIBLE &&
            !mIsHiding) hide(child);
        else if (mDySinceDirectionChange < 0 && child.getVisibility() == View.INVISIBLE && !mIsShowing) show(child);
    }


    private void hide(final View child) {
        mIsHiding = true;
        ViewPropertyAnimatorCompat fabAnimation = ViewCompat.animate(child).translationY(child.getHeight()).setInterpolator(INTERPOLATOR).setDuration(200);
        fabAnimation.setListener(new ViewPropertyAnimatorListener() {
            @Override public void onAnimationStart(View view) { }

            @Override public void onAnimationEnd(View view) {
                mIsHiding = false;
                // INVISIBLE rather than GONE keeps the layout slot and matches the INVISIBLE check
                // that shows the button again.
                view.setVisibility(View.INVISIBLE);
            }

            @Override public void onAnimationCancel(View view) {
                mIsHiding = false;
                // A hide cancelled by a direction change springs the button back, unless a show is
                // already running.
                if (!mIsShowing) show(child);
            }
        });
        fabAnimation.start();
    }

    private void show(final View child) {
        mIsShowing = true;
        ViewPropertyAnimatorCompat fabAnimation = ViewCompat.animate(child).translationY(0).setInterpolator(INTERPOLATOR).setDuration(200);
        fabAnimation.setListener(new ViewPropertyAnimatorListener() {
            @Override public void onAnimationStart(View view) {
                child.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationEnd(View view) {
                mIsShowing = false;

            }

            @Override public void onAnimationCancel(View view) {
                mIsShowing = false;
                if (!mIsHiding) hide(child);
            }
        });
        fabAnimation.start();
    }
}
