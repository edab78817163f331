/*
 * Replays a menu item animation on a timer through an Android Handler. startRepeatAnimation()
 * posts a runnable after the first-start delay. Each run starts the animation and reposts itself
 * after the between-animations delay, looping until stopAnimation() removes it.
 */
package com.obbemex.library.menu;

import android.os.Handler;

public class MenuItemAnimationRepeatHandler implements IMenuItemAnimationHandler {

	public static final int DEFAULT_DELAY_BETWEEN_ANIMATION = 7000;
	private long mDelayBetweenAnimation = DEFAULT_DELAY_BETWEEN_ANIMATION;
	private long mStartDelayFirstAnimation = DEFAULT_DELAY_BETWEEN_ANIMATION;
	/**
	 * new Handler() binds to the Looper of the constructing thread, so that thread needs one.
	 */
	private Handler mHandler = new Handler();
	private boolean mIsEnabled = true;

	/**
	 * Reads the animation and delay fields on every run, so setter changes take effect at the next
	 * tick.
	 */
	private Runnable mAnimationRunnable = new Runnable() {

		@Override
		public void run() {
			mMenuItemAnimation.start();
			mHandler.postDelayed(this, mDelayBetweenAnimation);
		}
	};

	private MenuItemAnimation mMenuItemAnimation = new MenuItemAnimation();

	@Override
	public void setDelayBetweenAnimation(int delayBetweenAnimation) {
		mDelayBetweenAnimation = delayBetweenAnimation;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}

	@Override
	public void setMenuItemAnimation(MenuItemAnimation menuItemAnimation) {
		mMenuItemAnimation = menuItemAnimation;
	}

	@Override
	public void setStartDelayFirstAnimation(int startDelayFirstAnimation) {
		mStartDelayFirstAnimation = startDelayFirstAnimation;
	}

	@Override
	public void startRepeatAnimation() {
		// Removing first keeps repeated start calls from stacking parallel loops.
		mHandler.removeCallbacks(mAnimationRunnable);
		// The flag is only checked here, so setEnabled(false) does not stop a loop that is already
		// running.
		if (mIsEnabled) {
			mHandler.postDelayed(mAnimationRunnable, mStartDelayFirstAnimation);
		}
	}

	@Override
	public void stopAnimation() {
		mHandler.removeCallbacks(mAnimationRunnable);
	}
}
