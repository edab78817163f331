package com.obbemex.photoLocker;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import encryption.v1.EncryptionUtils;

import storage.StorageUtils;

/**
 * Where the vault lives and the v1 encryption key of this session.
 */
public class Common {

    public static final String ROOT_FOLDER = ".PL";
    public static final String THUMBS_FOLDER = ".thumbs";

    /**
     * The v1 key derived from the "SECRET_KEY" preference; set by EncryptionUtils.setupEncryptionKey
     * and by the login screen's recovery.
     */
    public static String SECRET_KEY;

    /**
     * The vault folder: ".PL" on the shared storage, or in the app's own external files folder
     * under scoped storage.
     */
    public static String getRootPath(Context context) {
        File base = StorageUtils.isScopedStorage(context)
                ? context.getExternalFilesDir(null)
                : Environment.getExternalStorageDirectory();
        return new File(base, ROOT_FOLDER).getPath();
    }

    public static String getFullPath(Context context, String folderName) {
        return getRootPath(context) + "/" + folderName;
    }

    public static String getThumbsPath(String albumPath) {
        return albumPath + "/" + THUMBS_FOLDER;
    }

    /**
     * The v1 key; derived from the stored "SECRET_KEY" when it is not set up yet.
     */
    public static String getKey(Context context) throws ResultErrorException {
        if (SECRET_KEY == null) {
            try {
                SECRET_KEY = EncryptionUtils.getEncryptionKey(context);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new ResultErrorException(e);
            }
        }
        return SECRET_KEY;
    }
}
