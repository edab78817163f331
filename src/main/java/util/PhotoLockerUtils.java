/*
 * Holds the app's setup state: the root storage folder, the key and setup flag kept in default
 * shared preferences, and checks on which configuration version is valid. An instance reads
 * preferences and the database adapter singleton at construction and gives the database to a
 * recovery helper that recoverFolder drives. Config checks try version 2 first and fall back to
 * version 1. The folder-empty check scans subfolders of the locker path for files with either
 * locked-file extension.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.SettingsActivity;
import com.obbemex.photoLocker.configs.AppConfiguration;
import com.obbemex.photoLocker.configs.AppConfigurationV2;

import database.DbAdapter;

import encryption.v1.EncryptionUtils;
import encryption.v2.FileFormatEncryptionDelegator;
import encryption.v2.FileType;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

import library.FileUtils;

public class PhotoLockerUtils {
    private static final String TAG = "PhotoLockerUtils";
    private Context mContext;
    private SharedPreferences mSp;
    private DbAdapter mDb;
    /**
     * Built once from the same database adapter as mDb, so recovery works against that shared
     * instance.
     */
    private final FileFormatRecoveryUtils mRecoveryUtils;

    public PhotoLockerUtils(Context context) {
        mContext = context;
        mSp = PreferenceManager.getDefaultSharedPreferences(context);
        mDb = DbAdapter.getSingleInstance();
        mRecoveryUtils = new FileFormatRecoveryUtils(mDb);
    }

    /**
     * Static counterpart of newInstallation for callers without an instance; both delete the whole
     * root folder tree if it exists.
     */
    public static void cleanDefaultFolder(Context context) {
        File fileFolder = new File(Common.getRootPath(context));
        if (fileFolder.exists()) {
            FileUtils.DeleteRecursive(fileFolder);
        }
    }

    public void createRootFolder() {
        String photoLockerPath = Common.getRootPath(mContext);
        if (!FileUtils.isFolderExists(photoLockerPath)) {
            FileUtils.createFolder(photoLockerPath);
        }
    }

    /**
     * Reads the same "SECRET_KEY" preference that saveEncryptionKey writes; null until a key has
     * been saved.
     */
    public String getEncryptionKeyV1() {
        return mSp.getString("SECRET_KEY", null);
    }

    /**
     * True if either configuration version is valid; V2 is checked first, so V1 is only consulted
     * when V2 fails.
     */
    public boolean isConfigFileExists() {
        Log.d(TAG, "isConfigFileExists: appConfig V2 ");

        if (AppConfigurationV2.get(mContext).isConfigValid()) {
            return true;
        } else {
            Log.d(TAG, "isConfigFileExists: appConfig V1 ");

            if (AppConfiguration.get(mContext).isConfigValid()) {
                return true;
            }
        }


        return false;
    }

    public boolean isConfigV1() {
        if (AppConfiguration.get(mContext).isConfigValid()) {
            return true;
        }
        return false;
    }

    public boolean isConfigV2() {
        if (AppConfigurationV2.get(mContext).isConfigValid())
        {

            return true;
        }
        return false;
    }

    public boolean isFolderLock() {
        return mSp.getBoolean(SettingsActivity.PREFS_FOLDER_LOCK, false);
    }

    public boolean isInitialSetupCompleted() {
        return mSp.getBoolean("PREFS_INITIAL_SETUP", false);
    }

    /**
     * Checks the fixed V1 locker path, not the context-dependent root path that createRootFolder
     * uses.
     */
    public boolean isLockerFolderEmpty() {
        return isLockerFolderEmpty(AppConfiguration.PHOTO_LOCKER_PATH);
    }


    public void newInstallation() {
        File fileFolder = new File(Common.getRootPath(mContext));
        if (fileFolder.exists()) {
            FileUtils.DeleteRecursive(fileFolder);
        }
    }

    public void recoverFolder(Context context) {
        mRecoveryUtils.recover(context, FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(context));
    }


    public void saveEncryptionKey(String key) {
        // commit writes synchronously, so the key is stored before this returns.
        mSp.edit().putString("SECRET_KEY", key).commit();
    }

    public void setInitialSetupDone() {
        Log.i(TAG, "setInitialSetupDone: ");
        mSp.edit().putBoolean("PREFS_INITIAL_SETUP", true).commit();
    }

    public void setupEncryptionKeyV1() {
        EncryptionUtils.setupEncryptionKey(mContext);
    }

    public void setupEncryptionKeyV2() {
        EncryptionUtils.setupEncryptionKey(mContext);
    }

    /**
     * Counts as empty when the folder is missing, has no subfolders, or no subfolder holds a file
     * ending in the PL or PL2 extension; files directly in the folder and deeper levels are not
     * looked at. For example, with subfolder A holding only x.jpg and subfolder B holding a PL
     * file, the loop passes A and returns false on B.
     */
    private boolean isLockerFolderEmpty(String path) {
        File fileFolder = new File(path);
        if (!fileFolder.exists()) {
            return true;
        }

        File[] list = fileFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathName) {
                return pathName.isDirectory();
            }
        });
        // listFiles gives null when the path cannot be listed as a directory, which is treated as
        // empty.
        if (list == null || list != null && list.length == 0) {
            return true;
        }
        for (File file : list) {
            File[] plFiles = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(FileType.PL.extWithDot()) || filename.endsWith(FileType.PL2.extWithDot());

                }
            });
            if (plFiles != null && plFiles.length > 0) {
                return false;
            }
        }
        return true;
    }
}
