/*
 * Enables or disables app components through the package manager, with helpers fixed to the login
 * screen activity.
 */
package com.obbemex.photoLocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class PackageTools {
    public static void setPackageEnabled(Context context, Class className, boolean state){
        final int mode = state ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        final ComponentName componentName = new ComponentName(context, className);
        // DONT_KILL_APP keeps the process running while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(componentName, mode, PackageManager.DONT_KILL_APP);
    }
    /**
     * Only an explicit DISABLED state counts; the default state reads as not disabled.
     */
    public static boolean isComponentDisabled(Context context, Class className){
        final ComponentName componentName = new ComponentName(context, className);
        return context.getPackageManager().getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }
    public static boolean isLoginScreenDisabled(Context context){
        return isComponentDisabled(context, LoginScreenActivity.class);
    }
    /**
     * Passing false disables the login screen activity, so it cannot be started until it is
     * enabled again.
     */
    public static void setLoginScreenEnabled(Context context, boolean state){
        setPackageEnabled(context, LoginScreenActivity.class, state);
    }
}
