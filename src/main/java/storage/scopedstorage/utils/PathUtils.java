package storage.scopedstorage.utils;

import java.io.File;

public class PathUtils {

    /**
     * Joins the segments of a relative path, e.g. ("Download", "PhotoLocker") gives
     * "Download/PhotoLocker".
     */
    public static String get(String parent, String child) {
        return parent + File.separator + child;
    }
}
