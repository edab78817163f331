/*
 * Checks through the package manager whether related lite and pro apps are installed, matching
 * them by fixed package names. It also recognises an intent that carries the linking action and
 * reads the password string passed with it. checkIntent() tells whether an intent has that action,
 * and getPassword() extracts the extra. The "any version" methods combine a lite check and a pro
 * check with a short-circuit OR.
 */
package com.obbemex.promo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obbemex.library.packagemanager.PackageUtils;

public class CheckPackageUtils {
    public static final String PACKAGE_NAME_VL_LITE ="com.obbemex.videolocker";
    public static final String PACKAGE_NAME_VL_PRO ="com.obbemex.videolocker10";

    public static final String PACKAGE_NAME_PL_LITE ="com.obbemex.photoLocker";
    public static final String PACKAGE_NAME_PL_PRO ="com.obbemex.photoLocker10";

    public static final String PACKAGE_NAME_PWL_LITE ="com.obbemex.passwordlocker10";
    public static final String PACKAGE_NAME_PWL_PRO ="com.obbemex.passwordlocker";

    public static final String EXTRA_PASSWORD = "com.obbemex.password";
    public static final String ACTION_PASSWORD_LINK = "com.obbemex.action.linked";

    private PackageManager mPackageManager;
    private Context mContext;

    public CheckPackageUtils(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
    }

    private boolean isPackageInstalled(String packageName) {
        return PackageUtils.isPackageInstalled(mPackageManager, packageName);
    }

    /**
     * Returns false for a null intent, a null or empty action, or any action other than the
     * linking one.
     */
    public boolean checkIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_PASSWORD_LINK))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the intent is null or does not carry the password extra.
     */
    public String getPassword(Intent intent) {
        String extraPassword = null;

        if (intent != null) {
           extraPassword = intent.getStringExtra(EXTRA_PASSWORD);
        }
        return extraPassword;
    }

    public boolean isPhotoLockerInstalled() {
        return isPackageInstalled(PACKAGE_NAME_PL_LITE);
    }

    public boolean isVideoLockerInstalled() {
        return isPackageInstalled(PACKAGE_NAME_VL_LITE);
    }

    public boolean isPhotoLockerProInstalled() {
        return isPackageInstalled(PACKAGE_NAME_PL_PRO);
    }

    public boolean isVideoLockerProInstalled() {
        return isPackageInstalled(PACKAGE_NAME_VL_PRO);
    }

    /**
     * The pro package is queried only when the lite one is not found.
     */
    public boolean isAnyVersionOfPhotoLockerInstalled() {
        return isPhotoLockerInstalled() || isPhotoLockerProInstalled();
    }

    public boolean isAnyVersionOfVideoLockerInstalled() {
        return isVideoLockerInstalled() || isVideoLockerProInstalled();
    }

    /**
     * Same short-circuit order as the other combined checks: the first name is checked, and the
     * second only if the first is absent.
     */
    public boolean isAnyVersionOfPasswordLockerInstalled() {
        return isPackageInstalled(PACKAGE_NAME_PWL_LITE) ||
                isPackageInstalled(PACKAGE_NAME_PWL_PRO);
    }
}
