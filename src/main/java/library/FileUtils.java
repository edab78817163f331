/*
 * Static helpers for creating, probing, deleting and writing files and folders, deriving names and
 * extensions, and producing unique file names either from random UUIDs or by prefixing "r" plus a
 * counter until no file exists. The helpers keep no state between calls, and most failures are
 * reported through boolean or null results or only printed rather than thrown. The instance method
 * deleteRecursive reuses the static DeleteRecursive for children.
 */
package library;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class FileUtils {

    /**
     * Depth first, so each directory is emptied before its own delete, which File.delete requires
     * for directories.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Creating the folder alone does not show that files can be written, so a probe file is
     * created and removed.
     */
    public static boolean checkIfFolderWritable(String folder) {
        File mediaStorageDir = new File(folder);
        if (!mediaStorageDir.isDirectory()) {
            if (!mediaStorageDir.mkdirs()) {
                return false;
            }
        }
        File probe = new File(folder, ".probe");
        try {
            // A leftover probe is removed first because createNewFile returns false when the file
            // already exists.
            if (probe.exists()) {
                probe.delete();
            }
            if (!probe.createNewFile()) {
                return false;
            }
            probe.delete();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * mkdirs returns false when the folder already exists, so false does not necessarily mean
     * failure; ensureFolder ignores the result.
     */
    public static boolean createFolder(String folder) {
        File mediaStorageDir = new File(folder);
        return mediaStorageDir.mkdirs();
    }

    public static void delete(String path) {
        File file = new File(path);

        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteMultiples(String[] paths) {
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns an existing path as is, including a directory; createNewFile throws IOException if
     * the parent folder is missing.
     */
    public static File ensureFile(String fileDirPath) throws IOException {
        File file = new File(fileDirPath);
        if (file.exists()) {
            return file;
        } else if (!file.createNewFile()) {
            throw new IOException("unable to create file");
        } else {
            return file;
        }
    }

    public static void ensureFolder(String path) {
        createFolder(path);
    }

    /**
     * Renames to the same path plus ".bak"; commons-io moveFile refuses an existing destination,
     * and that IOException is only printed, leaving the file in place.
     */
    public static void fileBackup(String path) {

        File file = new File(path);
        if (file.exists()) {
            String newBackupNamePath = file.getPath() + ".bak";
            try {
                org.apache.commons.io.FileUtils.moveFile(file, new File(newBackupNamePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes everything after the last dot: "a/b.jpg" gives "jpg"; without a dot lastIndexOf is -1,
     * so the whole path is returned.
     */
    public static String getExtension(String path) {
        return path.substring(path.lastIndexOf(".") + 1, path.length());
    }

    /**
     * Cuts at the last dot only, so "photo.tar.gz" gives "photo.tar"; a name without a dot comes
     * back unchanged.
     */
    public static String getFileNameWithoutExt(String originalFileName) {

        int pos = originalFileName.lastIndexOf(".");
        String out = originalFileName;
        if (pos != -1) {
            out = originalFileName.substring(0, pos);
        }

        return out;
    }

    /**
     * Yields the 32 hex digits of a random UUID with its hyphens removed.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The extension is appended as given, so callers must include the dot.
     */
    public static String getUUIDFileName(String extension) {
        return getUUID() + extension;
    }

    public static String getUniqueFileName(String folderName, String extension) {
        return folderName + "/" + getUUID() + extension;
    }

    public static boolean isConfigFileExist() {
        String pathname = Environment.getExternalStorageDirectory().getPath() + "/.PL/.config";
        File file = new File(pathname);

        return file.exists();
    }

    /**
     * Directories do not count, only regular files.
     */
    public static boolean isFileExist(String path) {
        File file = new File(path);
        boolean isExist = false;

        if (file.exists() && file.isFile()) {
            isExist = true;
        }

        return isExist;
    }

    public static boolean isFolderExists(String path) {
        File file = new File(path);

        return (file.exists() && file.isDirectory());
    }


    /**
     * Only reports the mount state of external storage, not whether this app may write there.
     */
    public static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns subdirectories only, or null when the path is missing or unreadable.
     */
    public static File[] listFolder(String targetPath) {
        File file = new File(targetPath);
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                }
                return false;
            }
        };

        if (file.exists() && file.canRead()) {
            return file.listFiles(filter);
        }

        return null;
    }

    public static void writeToFile(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opened with append false, so existing content is replaced.
            out = new FileOutputStream(file, false);
            // write the bytes in file
            out.write(data);
            out.flush();
            // flush empties the stream buffer and sync forces the bytes to the storage device
            // before close.
            out.getFD().sync();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on the exception paths too; errors are only printed, so callers
            // get no signal that the write failed.
            IOUtils.closeQuietly(out);
        }
    }

    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }


    /**
     * Returns a bare name without folder or extension: if "img.jpg" exists, "r0_img", "r1_img" and
     * so on are tried and the first free one is returned.
     */
    public static String getUniqueFileName(String folderName, String fileName, String extension) {
        String tmpFileName = folderName + "/" + fileName;
        File file = new File(tmpFileName + extension);

        if (!file.exists()) {
            return fileName;
        }

        int i = 0;
        boolean noMore = false;
        String uniqueName = fileName;

        // prefix the name with "r<n>_" until no such file exists in the folder
        while (!noMore) {
            uniqueName = "r" + i + "_" + fileName;
            tmpFileName = folderName + "/" + uniqueName;

            File tmpFile = new File(tmpFileName + extension);

            if (!tmpFile.exists()) {
                noMore = true;
            }

            i++;
        }

        return uniqueName;
    }

    /**
     * Returns a full path; the prefix has no underscore, so "/d/photo.jpg" becomes
     * "/d/r0photo.jpg", then "/d/r1photo.jpg" if that exists.
     */
    public static String getUniqueFileName(String fullPath) {
        File file = new File(fullPath);

        if (!file.exists()) {
            return fullPath;
        }

        String parents = file.getParent();
        String fileName = file.getName();
        String tmpFileName = null;

        int i = 0;
        boolean noMore = false;

        while (!noMore) {
            tmpFileName = parents + "/r" + i + fileName;

            File tmpFile = new File(tmpFileName);

            if (!tmpFile.exists()) {
                noMore = true;
            }

            i++;
        }

        return tmpFileName;
    }

    /**
     * Same steps as the File overload, building the File from the path first.
     */
    public static void writeToFile(String path, byte[] data) {
        FileOutputStream out = null;
        // create a File object for the output file
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file, false);
            // write the bytes in file
            out.write(data);
            out.flush();
            out.getFD().sync();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(out);
        }

    }


}
