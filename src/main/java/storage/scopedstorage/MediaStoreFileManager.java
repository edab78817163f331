package storage.scopedstorage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

/**
 * Creates files in the shared Downloads collection through the MediaStore (Android 10 and later).
 */
public class MediaStoreFileManager {

    /**
     * Inserts a new Downloads entry named displayName with the given MIME type under relativePath
     * (e.g. "Download/PhotoLocker") and returns its URI, to be written through openOutputStream.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri getDocumentURI(ContentResolver resolver, String relativePath, String mimeType,
                                     String displayName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        return resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
    }
}
