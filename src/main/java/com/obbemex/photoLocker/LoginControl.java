/*
 * Sends the logout action broadcast and then opens a login screen in a fresh task.
 */
package com.obbemex.photoLocker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LoginControl {

    public static void startLoginScreen(Context context) {
        final Intent intent = new Intent();
        intent.setAction("com.package.ACTION_LOGOUT");
        context.sendBroadcast(intent);

        // When mStealthMode is on, only the logout broadcast is sent and no login screen appears.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean stealthMode = preferences.getBoolean("mStealthMode", false);

        if(!stealthMode){
            // NEW_TASK lets a non-activity context start the screen; CLEAR_TASK removes the
            // activities already in that task.
            context.startActivity(new Intent(context, LoginScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /**
     * Always starts the given activity class after the broadcast, whatever the stealth mode
     * setting.
     */
    public static void startLoginScreen(Context context, Class className) {
        final Intent intent = new Intent();
        intent.setAction("com.package.ACTION_LOGOUT");
        context.sendBroadcast(intent);

        context.startActivity(new Intent(context, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
