/*
 * Creates a zip backup of a folder as a MediaStore document in the Downloads backup folder, named
 * with a UUID from FileUtils plus ".zip". backup asks MediaStoreFileManager for the document URI,
 * streams the folder into it through ZipUtils with progress reported per file, and returns the
 * file name. On failure the document URI is deleted and a generic Exception is thrown. Requires
 * API level Q.
 */
package zip;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileNotFoundException;

import library.FileUtils;

import storage.scopedstorage.MediaStoreFileManager;
import storage.scopedstorage.utils.PathUtils;

public class Backup {

    private static String FOLDER_NAME = "PhotoLocker";
    private static String ZIP_EXTENSION = ".zip";

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String backup(ContentResolver contentResolver, File outputFolder, ZipUtils.Callback progressCallback) throws Exception {
        ZipUtils zipUtils = new ZipUtils();
        String uuid = FileUtils.getUUID();
        String fileName = uuid + ZIP_EXTENSION;
        Uri documentURI = MediaStoreFileManager.getDocumentURI(contentResolver, getBackupFolderPath(), "application/zip", fileName);
        try {
            if (!zipUtils.zipDirectory(outputFolder, contentResolver.openOutputStream(documentURI), progressCallback)) {
                // A file that could not be zipped leaves a broken archive: it is removed too.
                contentResolver.delete(documentURI, null, null);
                throw new Exception("Zip process failed");
            }
            // Only the name is returned, such as the UUID followed by ".zip"; its folder is always
            // getBackupFolderPath().
            return fileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // openOutputStream throws this when the URI cannot be opened; the URI is deleted and
            // the same message as a zip failure is thrown.
            contentResolver.delete(documentURI,null, null);
            throw new Exception("Zip process failed");
        }
    }

    /**
     * The same path is passed to getDocumentURI, so backups land in the PhotoLocker folder under
     * Downloads.
     */
    public static String getBackupFolderPath() {
        return PathUtils.get(Environment.DIRECTORY_DOWNLOADS, FOLDER_NAME);
    }
}
