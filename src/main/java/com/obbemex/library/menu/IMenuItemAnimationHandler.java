package com.obbemex.library.menu;

/**
 * Repeats a menu item animation at a fixed delay.
 */
public interface IMenuItemAnimationHandler {

	void setDelayBetweenAnimation(int delayBetweenAnimation);

	void setEnabled(boolean isEnabled);

	void setMenuItemAnimation(MenuItemAnimation menuItemAnimation);

	void setStartDelayFirstAnimation(int startDelayFirstAnimation);

	void startRepeatAnimation();

	void stopAnimation();
}
