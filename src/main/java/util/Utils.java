/*
 * Static helpers grouped by topic in nested classes: camera, device maker, Google account, media
 * scanning, screen orientation, storage path and API level. They keep no state of their own, and
 * each call reads the platform directly. fixOrientation is the one helper that rewrites a file,
 * replacing the picture in place.
 */
package util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;

import com.nostra13.iuniversalimageloader.utils.ExifUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static class Camera {

        public static boolean isCameraAvailable(Activity activity) {
            // FEATURE_CAMERA_ANY counts front, back and external cameras, so a device with only a
            // front camera still reports true.
            return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        }

        /**
         * Rotates the JPEG at path upright by its EXIF orientation and rewrites it; an upright or
         * unreadable picture is left as it is.
         */
        public static void fixOrientation(String path) {
            int degrees;
            try {
                // A missing tag reads as ORIENTATION_NORMAL and falls to default, as do mirrored
                // or transposed values, so only the three plain rotations lead to a rewrite.
                int orientation = new ExifInterface(path).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                    default:
                        return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // decodeFile gives null for a file it cannot decode, and the picture is then left
            // untouched.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) return;

            Bitmap rotated = ExifUtils.createBitmapWithOrientation(bitmap, degrees, false);

            FileOutputStream fos = null;
            try {
                // Opening the stream truncates the original file. Bitmap.compress writes no EXIF
                // orientation tag, so the rewritten picture is not turned a second time on a later
                // call.
                fos = new FileOutputStream(path);
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file even when compress fails; closeSilently
                // also skips the null left by a failed open.
                IoUtils.closeSilently(fos);
            }
        }
    }

    public static class Devices {

        public static boolean isAmazonKindle() {
            return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }

    public static class GoogleAccount {

        public static final String ACCOUNT_TYPE = "com.google";

        /**
         * The name of the first Google account on the device, or null when there is none.
         */
        public static String getGoogleAccountName(Context context) {
            // With several Google accounts, the first in AccountManager's order is used.
            Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length > 0) {
                return accounts[0].name;
            }
            return null;
        }
    }

    public static class Media {

        /**
         * Asks the media scanner to index path; for a folder, the files in it.
         */
        public static void sendScanMediaBroadcast(Context context, String path) {
            if (path == null) return;

            List<String> paths = new ArrayList<>();
            File file = new File(path);
            // listFiles gives null for a plain file or a missing path, which is then scanned as
            // given. For a folder only its direct files are collected: a folder with 2 photos and
            // 1 subfolder yields 2 paths, and an empty folder yields none.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) paths.add(f.getPath());
                }
            } else {
                paths.add(path);
            }

            // The application context keeps no activity referenced while the scan runs. No
            // callback is passed, so nothing learns when the scan ends.
            MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), null, null);
        }
    }

    public static class Orientation {

        public static boolean isLandScaple(Activity activity) {
            return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        public static void lockOrientation(Activity activity) {
            // LOCKED keeps whatever orientation the screen has now; unlockOrientation hands the
            // choice back to the system with UNSPECIFIED.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        public static void unlockOrientation(Activity activity) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static class Storage {

        /**
         * True when path lies on the primary shared storage.
         */
        public static boolean isPrimaryStorage(String path) {
            // A plain string prefix test, so a relative path or a differently written path never
            // matches.
            return path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
    }

    public static class Version {

        public static boolean isHoneyComb() {
            // These compare with the running API level, so both stay true on every newer release.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        }

        public static boolean isKitkat() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        }
    }
}
