/*
 * Second setup step, hosting an EmailDialog fragment. When the dialog reports email, key and
 * password, onNext encrypts them, saves them in the app configuration, stores the encrypted key in
 * default shared preferences, marks initial setup done, creates the default folders and launches
 * PhotoLockerActivity in a fresh task. This activity finishes whether or not that succeeded, and
 * going back returns to StepNewPassword.
 */
package com.obbemex.photoLocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obbemex.photoLocker.configs.AppConfigurationV2;

import database.DbAdapter;

import encryption.algorithm.KeyEncryptionV2;
import encryption.v1.KeyEncryption;

import folders.CFolder;

import fragments.EmailDialog;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import library.FileUtils;
import library.ToastUtils;

import storage.StorageUtils;

public class StepEmail extends MyFragmentActivity implements EmailDialog.OnSetResult {

    private static final String TAG = "StepEmail";
    /**
     * Id given to the content FrameLayout so the hosted fragment can be found again after the
     * activity is recreated.
     */
    private static final int CONTENT_VIEW_ID = 100004;
    private SharedPreferences sp;
    private AppConfigurationV2 appConfig;

    /**
     * For each name in R.array.default_folders, creates the folder and its thumbnails folder and
     * saves a database row with id 0L.
     */
    private void createDefaultFolders() {

        DbAdapter adapter = DbAdapter.getSingleInstance();
        String[] folderNames = getResources().getStringArray(R.array.default_folders);
        for (String folName : folderNames) {

            String fullPath = Common.getFullPath(this, folName);
            FileUtils.createFolder(fullPath);
            FileUtils.createFolder(Common.getThumbsPath(fullPath));
            adapter.saveFolder(new CFolder(0L, folName, fullPath, false));
        }
    }

    /**
     * Creates the app root folder if missing and shows a toast when creation fails; called only
     * outside scoped storage.
     */
    private void initialize() {

        String destinationPath = Common.getRootPath(this);
        boolean folderCreated;
        if (!FileUtils.isFolderExists(destinationPath)) {
            folderCreated = FileUtils.createFolder(destinationPath);
            if (!folderCreated) {
                ToastUtils.show(StepEmail.this, R.string.err_folder_exists);
            }
        }
    }

    private void setInitialSetupDone() {
        Log.i(TAG, "setInitialSetupDone: ");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the flag is on disk before the next activity starts.
        sharedPreferences.edit().putBoolean("PREFS_INITIAL_SETUP", true).commit();
    }

    private void startIntent() {
        ((MyApplication) getApplication()).mLastPause = System.currentTimeMillis();
        final Intent unmasking = new Intent(this, PhotoLockerActivity.class);
        unmasking.putExtra(LoginScreenActivity.EXTRA_FIRST_START, true);
        // CLEAR_TASK with NEW_TASK makes PhotoLockerActivity the root of a fresh task, so the
        // setup screens leave the back stack.
        unmasking.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(unmasking);
    }

    /**
     * Returns true only when the key's second encryption is non-null. Any of the caught exceptions
     * is printed and yields false with nothing stored in preferences.
     */
    private boolean writeSetupToFileV1(String email, String key, String password) {

        boolean allow = false;
        try {

            KeyEncryptionV2 keyEncryption2 = new KeyEncryptionV2();
            KeyEncryption keyEncryption = new KeyEncryption();

            // The password and email use KeyEncryptionV2, while the key uses the older
            // KeyEncryption.
            String encryptedPassword = keyEncryption2.encryptString(password);
            String encryptedEmail = keyEncryption2.encryptString(email);
            String encryptedKey = keyEncryption.encryptString(key);
            if (!StorageUtils.isScopedStorage(this)) {
                initialize();
            }
            appConfig.saveAppConfig(encryptedPassword, encryptedEmail, encryptedKey);

            String secretKey = keyEncryption.encryptString(key);
            // On success the steps run in order: key in preferences, setup flag, default folders,
            // then launch of the main screen.
            if (secretKey != null) {

                sp.edit().putString("SECRET_KEY", secretKey).commit();
                Log.i(TAG, "writeSetupToFileV1: setinitialsetupdone");
                setInitialSetupDone();
                createDefaultFolders();
                allow = true;

                startIntent();

            }
        } catch (ResultErrorException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return allow;
    }

    private void initializeScopedStorage() {

    }

    @Override
    public void onBack() {

        // Back returns to the password step; CLEAR_TOP with CLEAR_TASK drops the setup screens
        // above it.
        startActivity(new Intent(this, StepNewPassword.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout panelMain = new FrameLayout(this);
        panelMain.setId(CONTENT_VIEW_ID);

        setContentView(panelMain, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.hide();

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the existing EmailDialog is reused instead of adding a second one.
        Fragment ccfr = fm.findFragmentById(CONTENT_VIEW_ID);
        EmailDialog emailDialog;
        if (ccfr == null) {
            emailDialog = new EmailDialog();
            fm.beginTransaction().add(CONTENT_VIEW_ID, emailDialog).commit();
        } else {
            emailDialog = (EmailDialog) ccfr;
        }

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Both sp and appConfig are read by writeSetupToFileV1 when the dialog calls onNext.
        appConfig = AppConfigurationV2.get(this);
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onNext(String email, String key, String password) {

        // Both outcomes finish this activity; on failure only a log message is written.
        if (writeSetupToFileV1(email, key, password)) {
            finish();
        } else {

            ToastUtils.log("ERROR IN SETTING UP KEY, KEY REQUIRED");
            finish();
        }
    }
}
