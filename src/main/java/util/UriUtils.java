/*
 * Copies the content behind a URI into a local file through the content resolver, and takes a file
 * name from a URI's path.
 */
package util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class UriUtils {

    /**
     * A null stream from the resolver returns without creating the file; IOExceptions, including a
     * source that cannot be opened, are logged and swallowed, so a caller can only tell success by
     * checking the file. try-with-resources closes both streams.
     */
    public static void copy(Context ctx, Uri srcUri, File dstFile) {
        try (InputStream inputStream = ctx.getContentResolver().openInputStream(srcUri)) {
            if (inputStream == null) return;
            try (OutputStream outputStream = new FileOutputStream(dstFile)) {
                IOUtils.copy(inputStream, outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static String getFileName(Uri uri) {
        if (uri == null) {
            return null;
        }
        String fileName = null;
        String path = uri.getPath();
        // Keep only the last path segment
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }
}
