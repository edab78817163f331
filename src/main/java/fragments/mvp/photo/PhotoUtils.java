/*
 * Resolves a content uri to a File by querying MediaStore for the DATA column and reading it from
 * the first row. It returns null when the query has no rows.
 */
package fragments.mvp.photo;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import util.Utils;

public class PhotoUtils {
    public static File convertImageUriToFile(Uri imageUri, Activity context) {
        Cursor cursor = null;
        try {
            String[] proj = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.ORIENTATION};
            // Get the Image from data
            cursor = context.managedQuery(imageUri, proj, null, null, null);
            // Throws IllegalArgumentException if the DATA column is absent.
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // From HoneyComb on, the cursor is released from the activity's management before the
            // finally block closes it.
            if (Utils.Version.isHoneyComb()) {
                context.stopManagingCursor(cursor);
            }
            if (cursor.moveToFirst()) {
                return new File(cursor.getString(index));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
