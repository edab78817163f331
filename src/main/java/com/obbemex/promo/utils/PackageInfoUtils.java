/*
 * Reads this app's own package info once at construction and exposes its version code and name.
 * Construction throws NameNotFoundException if the package is not found.
 */
package com.obbemex.promo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtils {
    private PackageInfo pInfo;

    public PackageInfoUtils(Context context) throws PackageManager.NameNotFoundException {
        pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public int versionCode() {
        return pInfo.versionCode;
    }

    public String versionName() {
        return pInfo.versionName;
    }
}
