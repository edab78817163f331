/*
 * Counts regular files under a directory recursively, logging each name; folders themselves add
 * nothing to the count.
 */
package zip;

import android.util.Log;

import java.io.File;

public class FileCount {

    private static final String TAG = "FileCount";

    public static int countFiles(File dir) {
        return handleDirectory(dir);
    }

    public static int handleDirectory(File dir) {
        int count = 0;
        // dir must be a readable directory, since listFiles returns null otherwise.
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                count += handleDirectory(f);
            } else {
                Log.d(TAG, "handleDirectory: "+f.getName());
                count++;
            }
        }
        return count;
    }
}
