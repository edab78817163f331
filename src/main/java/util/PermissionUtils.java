/*
 * Checks and requests storage access at run time, with one path for older platform levels (read
 * and write external storage) and one for Android 13 and above (media images only). The has...
 * methods report whether every permission in a fixed list is granted. The start... methods build
 * the list of permissions still missing and pass it to ActivityCompat.requestPermissions under the
 * caller's request code, so the caller picks the path and handles the result in its own callback.
 * goToSettings builds an intent for this app's system details screen, for when the dialog can no
 * longer be shown.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    /**
     * The list hasPermissions checks; every entry must be granted for it to return true.
     */
    private static String[] REQUESTED_PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};



    private static String[] REQUESTED_PERMISSIONS_ANDROID_13 = {android.Manifest.permission.READ_MEDIA_IMAGES};

    /**
     * Collects only the storage permissions not yet granted, write first and then read, so a
     * request never asks again for one already held; returns null rather than an empty array when
     * both are granted.
     */
    private static String[] getRequestedPermissions(Context ctx) {

        int permissionCheckStorage = ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> newarray = new ArrayList<String>();

        // not granted yet, so it has to be requested
        if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
            newarray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // not granted yet, so it has to be requested
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            newarray.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }



        // Null, not an empty array, is the signal startPermissionRequest uses to skip the request
        // entirely.
        if (!newarray.isEmpty())
            return newarray.toArray(new String[newarray.size()]);

        return null;
    }

    /**
     * Same scheme for the single media-images permission: a one-element array if it is missing,
     * otherwise null.
     */
    private static String[] getRequestedPermissionsAndroid13AndAbove(Context ctx) {
        // not granted yet, so it has to be requested
        int permissionCheckStorage =  ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_MEDIA_IMAGES);
        List<String> newarray = new ArrayList<String>();
        if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
            newarray.add(Manifest.permission.READ_MEDIA_IMAGES);
        }

        if (!newarray.isEmpty())
            return newarray.toArray(new String[newarray.size()]);

        return null;
    }


    /**
     * The caller starts this intent itself; the "package" scheme URI built from this app's package
     * name points the details screen at this app.
     */
    public static Intent goToSettings(Context context) {
        Intent myAppSettings = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(Uri.fromParts("package", context.getPackageName(),
                null));
        return myAppSettings;
    }

    /**
     * A null context skips the loop and yields true; otherwise the first permission not granted
     * returns false at once.
     */
    public static boolean hasPermissions(Context context) {
        if (context != null) {
            for (String permission : REQUESTED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    public static boolean hasPermissionsAndroid13AndAbove(Context context) {
        if (context != null) {
            for (String permission : REQUESTED_PERMISSIONS_ANDROID_13) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Does nothing when nothing is missing, so in that case no permission result callback arrives;
     * the request code is handed back unchanged in the result callback.
     */
    public static void startPermissionRequest(Activity activity, int code) {
        String[] permission_need_to_ask = getRequestedPermissions(activity);
        if (permission_need_to_ask != null)
            ActivityCompat.requestPermissions(activity, permission_need_to_ask, code);

    }

    public static void startPermissionRequestAndroid13AndAbove(Activity activity, int code) {
        String[] permission_need_to_ask = getRequestedPermissionsAndroid13AndAbove(activity);
        if (permission_need_to_ask != null)
            ActivityCompat.requestPermissions(activity, permission_need_to_ask, code);
    }


}
