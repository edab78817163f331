/*
 * Keeps one flag, whether the app shortcut is hidden, in its own preferences file. It defaults to
 * false when unset, and each change is committed at once.
 */
package com.obbemex.promo.utils.settings;

import android.content.Context;

public class MySettings extends BaseSetting implements IMySettings {

    public static final String SHARED_PREFERENCE_NAME = "shared.preferences.settings";
    public static final String EXTRA_HIDE_SHORTCUT = "extras.hide_shortcut";

    public MySettings(Context context) {
        super(context, SHARED_PREFERENCE_NAME);
    }

    @Override
    public boolean isHideAppShortcut() {
        return get(EXTRA_HIDE_SHORTCUT, false);
    }

    @Override
    public void hideShortcut(boolean isHidden) {
        set(EXTRA_HIDE_SHORTCUT, isHidden).commit();
    }

}
