/*
 * Rebuilds folder records in the database from the album folders found under the app's root path.
 */
package util;

import android.content.Context;

import com.obbemex.photoLocker.Common;

import database.DbAdapter;

import encryption.v2.FileFormatEncryptionDelegator;

import folders.CFolder;

import java.io.File;

import library.FileUtils;

public class FileFormatRecoveryUtils {

    private DbAdapter mDb;

    public FileFormatRecoveryUtils(DbAdapter db) {
        mDb = db;
    }
    
    private boolean isFileExist(String filePath) {
        return FileUtils.isFileExist(filePath);
    }

    private void log(String message) {
    }

    public boolean recover(Context ctx, FileFormatEncryptionDelegator encryptionInstance) {
        File[] allAlbumFolders = FileUtils.listFolder(Common.getRootPath(ctx));
        boolean success = true;
        
        // A null listing returns false, and an empty one returns true with nothing saved.
        if (allAlbumFolders == null) {
            return false;
        }

        // Each folder is saved as a CFolder with id 0, its name and path, and a false flag.
        for (File folder : allAlbumFolders) {
            CFolder cFolder = new CFolder(0, folder.getName(), folder.getPath(), false);
            mDb.saveFolder(cFolder);
        }
        return success;
    }
}
