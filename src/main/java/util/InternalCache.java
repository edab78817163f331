/*
 * Empties the app's internal cache directory by deleting every file and subfolder beneath it,
 * while keeping the directory itself.
 */
package util;

import android.content.Context;

import java.io.File;

/**
 * The app's internal cache directory, emptied at every process start.
 */
public class InternalCache {

    public static void clearCache(Context context) {
        File dir = context.getCacheDir();
        if (dir != null) {
            deleteContents(dir);
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first because File.delete only removes empty folders; a delete that
                // fails is ignored.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
