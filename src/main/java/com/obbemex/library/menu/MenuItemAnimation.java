package com.obbemex.library.menu;

/**
 * One run of a menu item animation. This default animates nothing; a handler is given the real
 * one through setMenuItemAnimation.
 */
public class MenuItemAnimation {

	public void start() {
	}
}
