/*
 * Hosts the settings layout and exposes restart and logout helpers. It applies a saved locale when
 * attaching its context, closes itself when a "com.package.ACTION_LOGOUT" broadcast arrives, and
 * sends the user to the login screen when resumed more than 5 seconds after the app's last
 * recorded pause. sendLogout broadcasts the same action its own receiver handles.
 */
package com.obbemex.photoLocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obbemex.photoLocker.utils.ContextWrapper;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.Locale;

import library.LanguageLibrary;

/**
 * Show app settings
 * <p>
 * Holding some logout and restart common actions
 */
public class SettingsActivity extends AppCompatActivity {

    public static final String PREFS_UPGRADE = "mUpgrade";
    public static final String PREFS_CHANGE_PIN = "mChangePin";
    public static final String PREFS_CHANGE_RECOVERY = "mChangeRecovery";
    public static final String PREFS_BACKUP = "mBackup";
    public static final String PREFS_DEFAULT_LOCATION = "mDefaultLocation";
    public static final String PREFS_HIDE_SHORTCUT = "mHideShortcut";
    public static final String PREFS_LANGUAGE = "mLanguage";
    public static final String PREFS_STEALTH_MODE = "mStealthMode";
    public static final String PREFS_SLIDE_DELAY = "mSlideDelay";
    public static final String PREFS_HELP = "mHelp";
    public static final String PREFS_EULA = "mEula";
    public static final String PREFS_FINGER_PRINT = "mFingerPrint";
    public static final String PREFS_CATEGORY_OTHER = "mOthers";
    public static final String PREFS_ABOUT = "mAbout";
    public static final String PREFS_FOLDER_LOCK = "mLockFolder";

    // finishes this screen when a logout broadcast arrives
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onReceive", "Logout in progress");
            SettingsActivity.this.finish();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = LanguageLibrary.getLanguageHelper(newBase, "3");

        // When no locale is returned, the base context is attached unchanged.
        if (locale != null) {
            Context context = ContextWrapper.wrap(newBase, locale);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered, so the two calls stay paired.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the pause time in the application-wide field that onResume compares against.
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.mLastPause = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication myApplication = (MyApplication) getApplication();

        // Example: resumed 6000 ms after the last pause, 6000 > 5000, so the login screen opens
        // and this screen finishes.
        if (System.currentTimeMillis() - myApplication.mLastPause > 5000L) {
            LoginControl.startLoginScreen(this);
            finish();
        }
    }

    public void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.package.ACTION_LOGOUT");
        //registering our receiver
        this.registerReceiver(receiver, filter);
    }

    /**
     * On Android 7.0 and 7.1 it broadcasts logout, then restarts the whole process with
     * activityClass as the first screen of a cleared new task; on other versions it finishes and
     * opens the login screen aimed at activityClass.
     */
    public void restartActivity(Class activityClass) {

        // Android 7.0 and 7.1 restart the whole process instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // close the other screens listening for logout
            sendLogout();

            Intent intent1 = new Intent(
                    SettingsActivity.this, activityClass)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            ProcessPhoenix.triggerRebirth(SettingsActivity.this, intent1);

        } else {
            finish();
            LoginControl.startLoginScreen(this, activityClass);
        }
    }

    public void sendLogout() {
        // This activity's own receiver also gets this broadcast and finishes it.
        Intent intent = new Intent();
        intent.setAction("com.package.ACTION_LOGOUT");
        sendBroadcast(intent);
    }
}
