/*
 * Starts the photo viewer or the photo picker from the held Activity. The given extras are copied
 * onto the intent, and the request code is passed so the result returns to that Activity's
 * onActivityResult.
 */
package com.obbemex.photoLocker.mvp.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbemex.photoLocker.PhotoPickerActivity;
import com.obbemex.photoLocker.PhotoViewActivity;
import com.obbemex.photoLocker.R;

public class NavigationUtils {
    private Activity mActivity;

    public NavigationUtils(Activity activity) {
        mActivity = activity;
    }

    public void navigationToPhotoView(Bundle extras, int request) {
        Intent intent = new Intent(mActivity, PhotoViewActivity.class);
        intent.putExtras(extras);
        mActivity.startActivityForResult(intent, request);
    }

    public void toPhotoPicker(Bundle extras, int request) {
        Intent intent = new Intent(mActivity, PhotoPickerActivity.class);
        intent.putExtras(extras);
        mActivity.startActivityForResult(intent, request);
        // Runs right after starting the picker, so the picker slides in with these animations
        // instead of the default transition.
        mActivity.overridePendingTransition(R.anim.slide_in_up,
                R.anim.slide_out_up);
    }
}
