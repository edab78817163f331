/*
 * Keeps the app version code for which the change log was last shown, in its own preferences file,
 * and compares it with the installed version code. shouldShowChangedLog() is true on first use or
 * after an upgrade. setToCurrentVersion() then records the installed code so the check turns
 * false.
 */
package com.obbemex.promo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obbemex.promo.utils.settings.BaseSetting;

public class ChangeLogUtils extends BaseSetting {
    public static final String SHARED_PREFERENCE_NAME = "preferences.change_log";
    public static final String EXTRA_VERSION = "extras.version";
    public static final int INVALID_VERSION = -1;

    private PackageInfoUtils mPackageInfoUtils;

    /**
     * Throws if the package info for this app cannot be read.
     */
    public ChangeLogUtils(Context context) throws PackageManager.NameNotFoundException {
        super(context, SHARED_PREFERENCE_NAME);
        mPackageInfoUtils = new PackageInfoUtils(context);
    }

    public int getVersion() {
        return get(EXTRA_VERSION, INVALID_VERSION);
    }

    public void setToCurrentVersion() {
        setVersion(mPackageInfoUtils.versionCode());
    }

    public void setVersion(int version) {
        set(EXTRA_VERSION, version).commit();
    }

    public boolean shouldShowChangedLog() {
        int currentVersion = mPackageInfoUtils.versionCode();
        int showCurrentVersion = getVersion();

        // First launch of the program so no need to track this
        if (showCurrentVersion == INVALID_VERSION)
            return true;

        // For example, installed 12 with stored 11 gives true, and stored 12 gives false.
        return currentVersion > showCurrentVersion;
    }
}
