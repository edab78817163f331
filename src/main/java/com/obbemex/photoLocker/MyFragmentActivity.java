package com.obbemex.photoLocker;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.obbemex.photoLocker.utils.ContextWrapper;

import java.util.Locale;

import library.LanguageLibrary;

/**
 * Base of the app's screens: each one shows in the language chosen in the settings.
 */
public class MyFragmentActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // A null locale leaves the base context unwrapped.
        Locale locale = LanguageLibrary.getLanguageHelper(newBase, "3");

        if (locale != null) {
            super.attachBaseContext(ContextWrapper.wrap(newBase, locale));
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
