package com.obbemex.promo.utils.settings;

/**
 * The app's own settings kept by MySettings.
 */
public interface IMySettings {

    boolean isHideAppShortcut();

    void hideShortcut(boolean isHidden);
}
