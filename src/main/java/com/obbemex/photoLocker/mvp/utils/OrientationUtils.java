/*
 * Pins an Activity to its current orientation, or returns it to sensor-driven rotation. The single
 * public switch is lockOrientation(boolean).
 */
package com.obbemex.photoLocker.mvp.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class OrientationUtils {
    private Activity mActivity;

    public OrientationUtils(Activity activity) {
        mActivity = activity;
    }

    private void unlockOrientation() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public void lockOrientation(boolean lock) {
        if (lock) {
            lockOrientation();
        } else {
            unlockOrientation();
        }
    }

    private void lockOrientation() {
        // Reads the orientation in effect now. Landscape locks landscape; every other value,
        // including undefined, locks portrait.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        int requestedOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mActivity.setRequestedOrientation(requestedOrientation);
    }
}
