/*
 * Runs a file migration on IntentService's worker thread. It proceeds only when the needed
 * permissions are held and PREFS_INITIAL_SETUP is true. Files are migrated through MigrationUtils
 * with the v2 encryption delegator, and success is recorded under pref.migration.status.
 */
package com.obbemex.photoLocker.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import encryption.v2.FileFormatEncryptionDelegator;

import util.MigrationUtils;
import util.PermissionUtils;

public class MigrationService extends IntentService {
    private static final String TAG = "MigrationService";

    public MigrationService() {
        super("MigrationService");
    }

    private void log(String msg) {
        Log.d(TAG, "log: " + msg);
    }

    private boolean migrate() {
        MigrationUtils migrationUtils = new MigrationUtils();
        boolean status = migrationUtils.migrate(this, FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(getApplicationContext()));

        // Completion is checked only after migrate succeeds. If either step fails, false is
        // returned and the status preference is left untouched.
        if (status) {
            status = migrationUtils.checkForCompletion(this);
        }
        return status;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Android 13 and later use a separate permission check. Without the permissions, the
        // intent is dropped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU ? PermissionUtils.hasPermissionsAndroid13AndAbove(this) : PermissionUtils.hasPermissions(this)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

            boolean canMigrate = sp.getBoolean("PREFS_INITIAL_SETUP", false);

            if (canMigrate) {
                if (migrate()) {
                    // commit writes synchronously, which is acceptable on this worker thread, so
                    // the flag is stored before onHandleIntent returns.
                    sp.edit().putBoolean("pref.migration.status", true).commit();
                }
            }
        }
    }
}
