/*
 * Writes a folder tree into a zip stream. zipDirectory wraps the given OutputStream in a buffered
 * ZipOutputStream, then zipSubFolder walks the tree depth-first, adding one entry per regular file
 * and reporting the running file count to the Callback after each one. Entry names drop the parent
 * folder's path, so they begin with the input folder's name. Any exception is printed and becomes
 * a false result, and the stream is closed either way.
 */
package zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    // Returns the running count of zipped files so progress carries across subfolders
    private Integer zipSubFolder(ZipOutputStream out, File folder, int prefixLength, Integer fileNumber, Callback callback) throws IOException {
        File[] files = folder.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                // The recursive call returns the updated count; folders get no entries of their
                // own, so empty folders are absent from the archive.
                fileNumber = zipSubFolder(out, file, prefixLength, fileNumber, callback);
                continue;
            }
            byte[] buffer = new byte[2048];
            String filePath = file.getPath();
            // For input /a/b, the parent "/a" has length 2, so "/a/b/c.txt" becomes the entry
            // "/b/c.txt".
            String entryPath = filePath.substring(prefixLength);

            FileInputStream fis = new FileInputStream(filePath);
            try (BufferedInputStream bis = new BufferedInputStream(fis,
                    2048)) {

                ZipEntry entry = new ZipEntry(entryPath);
                entry.setTime(file.lastModified());
                out.putNextEntry(entry);

                int count;
                while ((count = bis.read(buffer, 0,
                        2048)) != -1) {
                    out.write(buffer, 0, count);
                }
            }

            // The count rises only after the file's bytes are written, so progress 1 means the
            // first file is complete.
            fileNumber++;
            callback.onProgress(fileNumber);
        }
        return fileNumber;
    }

    /**
     * A path ending in "/" still yields the last real segment, since split drops trailing empty
     * strings; "/" alone gives an empty array and so "".
     */
    public String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        if (segments.length == 0)
            return "";

        return segments[segments.length - 1];
    }

    public boolean zipDirectory(File inputFolder, OutputStream outputStream, Callback progressCallback) {
        try {
            try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(outputStream))) {
                // A folder with no parent makes getParent return null, which is caught below and
                // returns false.
                zipSubFolder(out, inputFolder, inputFolder.getParent().length(), 0, progressCallback);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public interface Callback {
        void onProgress(int progress);
    }
}
