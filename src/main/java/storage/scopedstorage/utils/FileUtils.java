package storage.scopedstorage.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Writes the stream into dest (replacing it) and closes the stream. Returns false when the
     * stream is null or the copy fails.
     */
    public static boolean copy(InputStream in, File dest) {
        if (in == null) return false;
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            return storage.FileUtils.copyFile(input, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
