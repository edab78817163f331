/*
 * Startup helpers: checks whether a valid app configuration exists, deletes the whole app root
 * folder for a new installation, and runs file-format recovery using the context's encryption
 * delegator. The recovery utility shares the DbAdapter singleton captured when the handler is
 * constructed.
 */
package com.obbemex.photoLocker;

import android.content.Context;

import com.obbemex.photoLocker.configs.AppConfiguration;

import database.DbAdapter;

import encryption.v2.FileFormatEncryptionDelegator;

import java.io.File;

import library.FileUtils;

import util.FileFormatRecoveryUtils;

public class StartUpHandler {

    private DbAdapter dbAdapter = DbAdapter.getSingleInstance();

    private FileFormatEncryptionDelegator mDelegator;

    private FileFormatRecoveryUtils mRecoveryUtils = new FileFormatRecoveryUtils(dbAdapter);

    public boolean isConfigFileExists(Context context) {

        return AppConfiguration.get(context).isConfigValid();
    }

    public void newInstallation(Context context) {

        // When the root folder is absent nothing is deleted.
        File file = new File(Common.getRootPath(context));
        if (file.exists()) {
            FileUtils.DeleteRecursive(file);
        }
    }

    public void recoverFolder(Context context) {

        FileFormatEncryptionDelegator delegator = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(context);
        mRecoveryUtils.recover(context, delegator);
    }
}
