/*
 * Resolves an image content Uri to a File by querying its MediaStore data column and reading the
 * first row.
 */
package com.obbemex.photoLocker.mvp.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import util.Utils;

public class UriUtils {
    /**
     * Helper method used to convert an image Uri into a File
     */
    public static File convertImageUriToFile(Uri imageUri, Activity activity) {
        Cursor cursor = null;
        try {
            String[] proj = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.ORIENTATION
            };

            // managedQuery ties the cursor to the activity. When Utils.Version.isHoneyComb()
            // holds, the cursor is released from that management, and the finally block then
            // closes it.
            cursor = activity.managedQuery(imageUri, proj, null, null, null);

            int fileColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (Utils.Version.isHoneyComb()) {
                activity.stopManagingCursor(cursor);
            }

            // An empty result falls through to return null. A missing data column throws earlier,
            // from getColumnIndexOrThrow.
            if (cursor.moveToFirst()) {
                return new File(cursor.getString(fileColumnIndex));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
