/*
 * Gatekeeper screen that runs before the main locker screen. It gets storage or media permissions
 * and checks that storage is writable. Then it either runs first-time setup, which recovers an
 * existing locker folder from its config or starts fresh, or shows an embedded PIN pad checked
 * against LoginV2. Permission grants, returns from settings and START_MANAGE_FILES results restart
 * the screen by finishing it and relaunching its own intent, so onCreate runs its checks again
 * from the top. PasswordDialog and RecoveryDialog callbacks are told apart by a long id, and the
 * shared errCount counts wrong PINs across those dialogs to offer recovery options.
 */
package com.obbemex.photoLocker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import async.CleanDefaultFolderAsync;
import async.RecoverFolderAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obbemex.libraries.promo.FirebaseRemoteConfigManager;
import com.obbemex.library.inapp.WelcomePromoManager;
import com.obbemex.photoLocker.ads.SandwichNativeAdsView;
import com.obbemex.photoLocker.ads.facebook.FacebookNativeAdvertisementManager;
import com.obbemex.photoLocker.ads.multi.MultiAdsInterstitialV2;
import com.obbemex.photoLocker.configs.AppConfigMigrationUtils;
import com.obbemex.photoLocker.configs.AppConfiguration;
import com.obbemex.photoLocker.configs.AppConfigurationV2;
import com.obbemex.photoLocker.exceptions.ConfigNotFoundException;
import com.obbemex.photoLocker.provider.CrossSubscriptionUtils;

import encryption.v1.EncryptionUtils;
import encryption.v1.KeyEncryption;

import fragments.PasswordDialog;
import fragments.RecoveryDialog;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import library.FileUtils;
import library.ToastUtils;

import storage.StorageUtils;

import util.AppLinkedUtils;
import util.DialogHelper;
import util.MDialogHelper;
import util.MigrationUtils;
import util.PermissionUtils;
import util.PhotoLockerUtils;
import util.Utils;

public class LoginScreenActivity extends BaseFragmentActivity implements
        PasswordDialog.OnSetPassword, RecoveryDialog.OnButtonClick {
    /**
     * Request code handled in onActivityResult, where any result with this code makes the screen
     * close itself and relaunch its own intent.
     */
    public static final int START_MANAGE_FILES = 21;
    public static final String TAG_RECOVER_DIALOG = "recover_dialog";
    public static final String INTENT_PASSWORD = "LOCKER_PASS";
    /**
     * Boolean extra set only by startActivityWithoutInterstitial, which runs after a successful
     * folder recovery; startMainActivity never sets it.
     */
    public static final String EXTRA_FIRST_START = "com.obbemex.photoLocker.extras.first_start";
    public static String EXTRA_INTERSTITIAL_PLAY = "extra_interstitial_play";
    private static final String TAG_PASSWORD_VERIFY = "TAG_PASSWORD_VERIFY";
    private static final String TAG = "LoginScreenActivity";
    /**
     * Config format versions: VERSION_ONE selects LoginV1 and a key taken from the device account
     * name, VERSION_TWO selects LoginV2 and a key stored in the V2 config.
     */
    private static final int VERSION_ONE = 1;
    private static final int VERSION_TWO = 2;
    /**
     * Legacy read/write storage request code; onRequestPermissionsResult uses it to pick the
     * branch that checks both external storage permissions.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 200;
    /**
     * Request code for the API 33+ media permission request, which is checked in its own branch of
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS_ANDROID_13 = 202;

    /**
     * Result code for the system settings screen opened from the deny dialog; onActivityResult
     * checks the permissions again when it returns.
     */
    private static final int REQUEST_GO_TO_SETTINGS = 201;
    /**
     * Ids handed to PasswordDialog and passed back in its callbacks: MAIN_LOGIN_ID is the embedded
     * PIN pad, and the two VERIFY ids are the recovery verification dialogs for each config
     * version.
     */
    private static final long MAIN_LOGIN_ID = 1l;
    private static final long VERIFY_LOGIN_V1_ID = 2l;
    private static final long VERIFY_LOGIN_V2_ID = 3l;
    public StartUpHandler suh;
    /**
     * Assigned to the LoginV2 singleton in onCreate and used to check a password carried by an
     * incoming app-link intent.
     */
    private BaseLogin login;
    /**
     * Embedded PIN pad fragment, set only when onCreate reaches the verify path. It is reset after
     * the main screen is launched so digits already typed are cleared.
     */
    private PasswordDialog cpd = null;

    private RecoveryDialog recoverDialog = null;
    private PhotoLockerUtils mLockerUtils;
    private ProgressDialog progressDialog;
    private FirstRunChecker mFirstRunChecker;
    private AppInterstitialState mState;
    private MultiAdsInterstitialV2 mInterstitial;
    private View progressOverlay;
    private SharedPreferences sp;
    private SandwichNativeAdsView adView;
    private AppLinkedUtils mLinkedUtils;
    /**
     * Wrong-PIN count for this activity instance, shared by the main pad and the recovery dialogs.
     * At 2 on the V1 dialog the change-email option appears, and from 5 upward each further
     * failure offers PIN recovery.
     */
    private int errCount;

    /**
     * Returns true only when it has just launched a permission request, which tells onCreate to
     * stop and wait for onRequestPermissionsResult. On API 33+ the media permission is checked
     * only when the app is not in legacy external storage mode; in legacy mode it returns false
     * without checking. For example, an API 34 device in scoped mode that lacks the media
     * permission sends request 202 and returns true.
     */
    private boolean checkPermissionsRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!Environment.isExternalStorageLegacy()) {

                // only ask for media permissions when not running with legacy external storage
                Log.d(TAG, "checkPermissionsRequest: has permissions?");
                if (!PermissionUtils.hasPermissionsAndroid13AndAbove(this)) {
                    Log.d(TAG, "checkPermissionsRequest: start permissions request");
                    PermissionUtils.startPermissionRequestAndroid13AndAbove(this, REQUEST_ID_MULTIPLE_PERMISSIONS_ANDROID_13);
                    return true;
                }
            }
        } else {
            if (!PermissionUtils.hasPermissions(this)) {
                PermissionUtils.startPermissionRequest(this, REQUEST_ID_MULTIPLE_PERMISSIONS);
                return true;
            }
        }
        return false;

    }


    /**
     * finishAffinity also closes the activities below this one in the task that share its
     * affinity, so every exit path here leaves the app's stack and not only this screen.
     */
    private void finishActivity() {
        this.finishAffinity();
    }

    /**
     * Maps a config version to its login singleton. Any other value, such as -1, throws
     * IllegalAccessException; showSendRecoverypinConfirmationDialog catches it and then shows
     * nothing.
     */
    private BaseLogin getLoginInstance(int version) throws IllegalAccessException {
        if (version == VERSION_ONE) {
            return LoginV1.getInstance(this);
        } else if (version == VERSION_TWO) {
            return LoginV2.getInstance(this);
        } else {
            throw new IllegalAccessException("Version is not found");
        }
    }

    /**
     * Writes the storage mode only while it is still uninitialized, so the first decision sticks
     * on later launches. On API 30+ a fresh install with setup not done gets scoped storage, and
     * an existing setup keeps the legacy layout. Devices below API 30 always get legacy storage.
     * It needs mLockerUtils to be created first.
     */
    private void initializeStorageType() {
        if (!StorageUtils.isScopeStorageInitialized(this)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!mLockerUtils.isInitialSetupCompleted()) {
                    StorageUtils.setScopedStorage(this, true);
                } else {
                    StorageUtils.setScopedStorage(this, false);
                }

            } else {
                StorageUtils.setScopedStorage(this, false);
            }

        }
    }

    /**
     * First-run path taken when a config file already exists. It detects the config version,
     * installs its key and shows RecoveryDialog, whose buttons call onPositive(version) or
     * onNegative. If neither config check matches, version stays -1 and setupEncryptionKey throws
     * ResultErrorException, so control falls through the catches to the no-config dialog.
     */
    private void promptRecoverySelection() {
        int version = -1;
        try {
            if (mLockerUtils.isConfigV1()) {
                version = VERSION_ONE;
            } else if (mLockerUtils.isConfigV2()) {
                version = VERSION_TWO;
            }

            setupEncryptionKey(version);

            // When the verification dialog is already showing, for example after the activity is
            // recreated, the recovery dialog is removed instead of being stacked under it.
            if (isFragmentExist(TAG_PASSWORD_VERIFY)) {
                removeFragmentIfExist(TAG_RECOVER_DIALOG);
                return;
            }

            if (!isFragmentExist(TAG_RECOVER_DIALOG)) {
                RecoveryDialog.newInstance(version).show(getSupportFragmentManager(), TAG_RECOVER_DIALOG);
            }
            // The early return skips the fatal dialog below, which is reached only through one of
            // the catches.
            return;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (ResultErrorException e) {
            e.printStackTrace();
        } catch (ConfigNotFoundException e) {
            e.printStackTrace();
        }

        showNoConfigAlertDialog();
    }

    /**
     * Runs after a recovery PIN matches. When the task finishes, setup is marked done so the next
     * onCreate takes the verify path, and mLastPause is stamped on the application. It then opens
     * the main screen with the first-start extra.
     */
    private void recoverData() {
        new RecoverFolderAsyncTask(this, mLockerUtils, new RecoverFolderAsyncTask.Callback() {
            @Override
            public void onPreExecute() {
                // getProgressDialog builds a new dialog and stores it in progressDialog; it is
                // called here for that side effect, and the field is used both for show and for
                // dismiss.
                getProgressDialog();
                progressDialog.show();
            }

            @Override
            public void onPostExecute() {
                progressDialog.dismiss();
                Log.i(TAG, "onPostExecute: setinitialsetupdone");
                mLockerUtils.setInitialSetupDone();
                ((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
                startActivityWithoutInterstitial();

            }
        }).execute();
    }

    /**
     * Full version or landscape takes the ad view out of the layout, and otherwise the ad is
     * loaded. It returns quietly when either view is missing, and the looked-up adView is kept for
     * onDestroy.
     */
    private void removeAds() {
        ViewGroup v = (ViewGroup) this.findViewById(R.id.rootView);
        adView = (SandwichNativeAdsView) findViewById(R.id.adView);

        if (v == null || adView == null) return;

        if (MyLicenseMgr.isAppFullVersion(this) || Utils.Orientation.isLandScaple(this)) {
            v.removeView(adView);
        } else {
            if (adView != null) {
                adView.load();
            }
        }
    }

    /**
     * Derive encryption key either registered email address or userdefined.
     *
     * @param version
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws ResultErrorException
     * @throws ConfigNotFoundException
     */
    private void setupEncryptionKey(
            final int version) throws NoSuchPaddingException,
            NoSuchAlgorithmException, ResultErrorException,
            ConfigNotFoundException {
        // Gets the plain key by version: the account name for V1, or a decrypted value from the V2
        // config for V2. It saves an encrypted copy through mLockerUtils and derives the global
        // Common.SECRET_KEY from the plain key. Any other version throws ResultErrorException.
        KeyEncryption encryption = new KeyEncryption();
        String key = null;
        switch (version) {
            case VERSION_ONE:
                key = Utils.GoogleAccount.getGoogleAccountName(this);
                break;
            case VERSION_TWO:
                key = encryption.decryptString(AppConfigurationV2.get(this).getConfig().getEncryptionKeyV1());
                break;
            default:
                throw new ResultErrorException("Unable to setup key");
        }

        String encryptedKey = encryption.encryptString(key);
        // A null encrypted key is logged and the app's task is closed through finishActivity.
        if (encryptedKey != null) {
            mLockerUtils.saveEncryptionKey(encryptedKey);
        } else {
            ToastUtils.log("ERROR IN SETTING UP KEY, KEY REQUIRED");
            finishActivity();
        }

        Common.SECRET_KEY = EncryptionUtils.generateKey(key);
    }

    /**
     * Reached from the negative button of RecoveryDialog. Full-version users also see
     * msg_upgrade_from_lite after the delete message. Only the positive button has an action,
     * which is to clear the default folder in the background.
     */
    private void showDeleteAllConfirmationDialog() {
        String content = "";
        if (!MyLicenseMgr.isAppFullVersion(this)) {
            content = getString(R.string.msg_delete);
        } else {
            content = getString(R.string.msg_delete)
                    + getString(R.string.msg_upgrade_from_lite);
        }

        MDialogHelper.getBuilder(this)
                .title(R.string.warning)
                .content(content)
                .positiveText(R.string.confirm)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        new CleanDefaultFolderAsync(LoginScreenActivity.this)
                                .execute();
                    }

                }).show();
    }

    /**
     * Shown during first-time setup when there is no config file but the locker folder is not
     * empty. The user must confirm twice. The second confirmation clears the default folder,
     * creates the root folder again and opens the setup screen. Cancel at either step closes the
     * app stack.
     */
    private void showErrorDetectionDialog() {
        SpannableString message = new SpannableString(
                getString(R.string.err_detection_error_msg));
        // Linkify turns any links, emails or phone numbers in the message into spans, and the
        // LinkMovementMethod set below is what makes those spans respond to taps.
        Linkify.addLinks(message, Linkify.ALL);

        // setup message
        View customView = getLayoutInflater().inflate(R.layout.config_missing,
                null);
        TextView contentView = (TextView) customView.findViewById(R.id.text);
        TextView warningText = (TextView) customView
                .findViewById(R.id.warning);
        // The shared config_missing layout has a warning line, and only the no-config dialog fills
        // it, so it is hidden here.
        warningText.setVisibility(View.GONE);
        contentView.setText(message, TextView.BufferType.SPANNABLE);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        MDialogHelper.getBuilder(this)
                .iconRes(R.drawable.ic_launcher)
                .title(R.string.detection_error_title)
                .customView(customView, false)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .callback(
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);

                                finishActivity();
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                MDialogHelper
                                        .getBuilder(LoginScreenActivity.this)
                                        .title(R.string.warning)
                                        .content(R.string.deletion_continue_ask)
                                        .positiveText(R.string.ok)
                                        .negativeText(R.string.cancel)
                                        .callback(
                                                new MaterialDialog.ButtonCallback() {

                                                    @Override
                                                    public void onNegative(
                                                            MaterialDialog dialog) {
                                                        super.onNegative(dialog);
                                                        finishActivity();
                                                    }

                                                    @Override
                                                    public void onPositive(
                                                            MaterialDialog dialog) {
                                                        super.onPositive(dialog);

                                                        PhotoLockerUtils.cleanDefaultFolder(LoginScreenActivity.this);
                                                        mLockerUtils.createRootFolder();
                                                        startSetupScreen();
                                                    }
                                                }).show();
                            }
                        }).build().show();
    }

    /**
     * Fatal dialog for a missing config when setup is already done, or for a failed recovery key
     * setup. Its only button closes the app stack.
     */
    private void showNoConfigAlertDialog() {
        SpannableString message = new SpannableString(
                getString(R.string.err_missing_config));
        Linkify.addLinks(message, Linkify.ALL);

        View customView = getLayoutInflater().inflate(R.layout.config_missing,
                null);
        TextView configText = (TextView) customView.findViewById(R.id.text);
        TextView warningText = (TextView) customView.findViewById(R.id.warning);
        configText.setText(message, TextView.BufferType.SPANNABLE);
        configText.setMovementMethod(LinkMovementMethod.getInstance());
        // Fills the warning line of the shared layout with the advice to restart the device.
        warningText.setText(getString(R.string.err_restart_device));

        MDialogHelper.getBuilder(this)
                .iconRes(R.drawable.ic_launcher)
                .title(R.string.err_launch_error)
                .customView(customView, false)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        finishActivity();
                    }
                }).build().show();
    }

    /**
     * Shown when FileUtils reports that storage is not writable; OK exits, since nothing else in
     * onCreate runs without storage.
     */
    private void showNoSdCardAlertDialog() {
        MDialogHelper.getBuilder(this)
                .iconRes(R.drawable.ic_launcher)
                .title(R.string.app_name)
                .content(R.string.err_required_sd)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        finishActivity();
                    }
                }).show();
    }

    private void showOnDenyPermissionsDialog() {
        showOnDenyPermissionsDialogBase(R.string.permission_rationale);
    }

    private void showOnDenyPermissionsDialogAndroidQ() {
        showOnDenyPermissionsDialogBase(R.string.permission_rationale_tiramisu);
    }

    /**
     * Used when a permission is denied and the system will no longer show its prompt. OK opens the
     * app's settings with REQUEST_GO_TO_SETTINGS, so onActivityResult checks again. Cancel
     * finishes only this activity.
     */
    private void showOnDenyPermissionsDialogBase(int stringId) {
        DialogHelper.alert(this,
                R.string.important,
                stringId,
                R.string.ok, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = PermissionUtils.goToSettings(LoginScreenActivity.this);
                        startActivityForResult(settingsIntent, REQUEST_GO_TO_SETTINGS);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginScreenActivity.this.finish();
                    }
                });
    }

    /**
     * Accept sends the request again only if the permissions are still missing, and the result
     * comes back through onRequestPermissionsResult. belowQ true uses the legacy read/write
     * request and false uses the API 33+ media request. Cancel finishes this activity.
     */
    private void showOnRationaleBase(int stringRes, boolean belowQ) {
        DialogHelper.alert(this,
                R.string.important,
                stringRes,
                R.string.accept, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (belowQ) {
                            if (!PermissionUtils.hasPermissions(LoginScreenActivity.this)) {
                                PermissionUtils.startPermissionRequest(LoginScreenActivity.this, REQUEST_ID_MULTIPLE_PERMISSIONS);
                            }
                        } else {
                            if (!PermissionUtils.hasPermissionsAndroid13AndAbove(LoginScreenActivity.this)) {
                                PermissionUtils.startPermissionRequestAndroid13AndAbove(LoginScreenActivity.this, REQUEST_ID_MULTIPLE_PERMISSIONS_ANDROID_13);
                            }
                        }

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginScreenActivity.this.finish();
                    }
                });
    }

    private void showOnRationalePermissionsDialog() {
        showOnRationaleBase(R.string.permission_rationale, true);
    }

    private void showOnRationalePermissionsDialogAndroidQ() {

        showOnRationaleBase(R.string.permission_rationale_tiramisu, false);
    }

    /**
     * Offers to send a recovery PIN to the recovery email of the given version. An unknown version
     * leaves fLogin null and nothing is shown. If getRecoveryEmail throws, fLogin is still set but
     * loginEmail stays null, and the dialog is shown anyway.
     */
    private void showSendRecoverypinConfirmationDialog(int version) {
        BaseLogin fLogin = null;
        String loginEmail = null;
        try {
            fLogin = getLoginInstance(version);
            loginEmail = fLogin.getRecoveryEmail();
        } catch (ResultErrorException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }

        if (fLogin == null) return;

        final BaseLogin login = fLogin;

        MDialogHelper.getBuilder(this)
                .title(R.string.pin_recovery)
                .iconRes(R.drawable.ic_launcher)
                .content(
                        getString(R.string.err_password_forget,
                                loginEmail)).positiveText(R.string.send)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog1) {
                        super.onPositive(dialog1);
                        try {
                            // PinSendingTask gets the recovery email and the stored password, read
                            // again through the final login copy the callback can capture; a
                            // Handler made here is tied to the UI thread's looper.
                            new PinSendingTask(
                                    LoginScreenActivity.this,
                                    new Handler()).execute(
                                    login.getRecoveryEmail(),
                                    login.getPassword());

                        } catch (ResultErrorException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }

    /**
     * Overload with no arguments that always opens the main screen; it is separate from
     * Activity.startActivity(Intent).
     */
    private void startActivity() {
        startMainActivity();
    }

    /**
     * Same launch as startMainActivity plus EXTRA_FIRST_START. CLEAR_TASK with NEW_TASK replaces
     * the whole task, so this login screen is no longer on the back stack.
     */
    private void startActivityWithoutInterstitial() {
        Intent i = new Intent(this, PhotoLockerActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(EXTRA_FIRST_START, true);
        startActivity(i);

        if (cpd != null) {
            cpd.reset();
        }
    }

    /**
     * Fixed sample alert. OK closes the app stack through finishActivity, and Cancel only closes
     * the dialog.
     */
    private void startDialog() {
        // Create an instance of the Alert dialog builder class
        AlertDialog.Builder builder = new AlertDialog.Builder(
                LoginScreenActivity.this);

        // Set title and message of the dialog
        builder.setTitle("Alert")
                .setMessage("This is a sample alert dialog.");

        // Set positive button
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int arg1) {
                        finishActivity();
                    }
                });

        // Set negative button
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int arg1) {
                        // cancel the dialog box

                    }
                });

        // Create the alert dialog using alert dialog builder
        AlertDialog dialog = builder.create();

        // Finally, display the dialog
        dialog.show();
    }

    /**
     * Chooses the first-run branch: recover when a config file exists, warn when the folder has
     * content but no config, and otherwise start a fresh setup.
     */
    private void startInitialSetup() {
        if (mLockerUtils.isConfigFileExists()) {
            promptRecoverySelection();
        } else {
            // If folder is not empty, throw warning
            if (!mLockerUtils.isLockerFolderEmpty()) {
                showErrorDetectionDialog();
            } else {
                // The default folder is cleared before the root folder is created again, so the
                // fresh setup starts from an empty locker.
                PhotoLockerUtils.cleanDefaultFolder(LoginScreenActivity.this);
                mLockerUtils.createRootFolder();
                startSetupScreen();
            }
        }
    }

    /**
     * Broadcasts the logout action first, then opens this screen in a new task that clears the
     * existing one, so back cannot return to screens from before the lock.
     */
    public static void startLoginScreen(final Context context) {
        Intent i = new Intent();
        i.setAction("com.package.ACTION_LOGOUT");
        context.sendBroadcast(i);

        context.startActivity(new Intent(context, LoginScreenActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the main locker screen as a fresh task that replaces this one. The login, fingerprint,
     * folder-lock and app-link paths all come here.
     */
    private void startMainActivity() {
        Intent i = new Intent(this, PhotoLockerActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(i);

        if (cpd != null) {
            cpd.reset();
        }
    }

    private void toast(int msgResId) {
        ToastUtils.show(this, msgResId);
    }

    /**
     * Each call makes a new non-cancelable, indeterminate dialog and overwrites the field, so
     * callers must use progressDialog after calling it and not an earlier reference.
     */
    public ProgressDialog getProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.processing));

        return progressDialog;
    }

    /**
     * Initialize folders
     */
    public void initialize() {
        mLockerUtils.createRootFolder();
    }

    public void newInstallation() {
        mLockerUtils.newInstallation();
    }

    /**
     * Both request codes restart the screen by closing it and relaunching its own intent, which
     * makes onCreate run its permission and storage checks again. resultCode is not used: after
     * settings, the permission state is checked directly for the device's API level, and if it is
     * still missing the app closes.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case START_MANAGE_FILES: {
                finishActivity();
                LoginScreenActivity.this.startActivity(getIntent());
                break;
            }
            case REQUEST_GO_TO_SETTINGS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PermissionUtils.hasPermissionsAndroid13AndAbove(this) : PermissionUtils.hasPermissions(this)) {
                    finishActivity();
                    LoginScreenActivity.this.startActivity(getIntent());
                } else {
                    finishActivity();
                }
                break;

        }
    }

    /**
     * After the default back handling, finishAffinity also closes the activities below in the
     * task, so going back from the login screen exits instead of showing screens behind it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finishAffinity();
    }

    /**
     * Acts only for the V1 recovery dialog, whose change-email option appears after 2 wrong PINs.
     * The field is filled with the decrypted stored V1 key, or with the account name when no key
     * is stored. Confirm encrypts and saves the new key, rebuilds the V1 key, reinitializes
     * LoginV1 and asks the user to enter the PIN again.
     */
    @Override
    public void onChangeEmailRecently(long id) {

        if (id == VERIFY_LOGIN_V1_ID) {
            KeyEncryption encryption = null;

            try {
                encryption = new KeyEncryption();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }

            final KeyEncryption encryptionForCallback = encryption;

            View v = getLayoutInflater()
                    .inflate(R.layout.change_encryption_key, null);

            final EditText emailField = (EditText) v
                    .findViewById(R.id.change_email);
            TextView descTextView = (TextView) v
                    .findViewById(R.id.description);
            descTextView.setText(getText(R.string.msg_encryption_explain));
            descTextView.setMovementMethod(LinkMovementMethod.getInstance());

            final String key = mLockerUtils.getEncryptionKeyV1();
            if (key != null) {
                emailField.setText(encryption.decryptString(key));
            } else {
                emailField.setText(Utils.GoogleAccount.getGoogleAccountName(this));
            }

            MDialogHelper
                    .getBuilder(this)
                    .title(R.string.change_encryption_key)
                    .customView(v, false)
                    .positiveText(R.string.confirm)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog1) {
                            super.onPositive(dialog1);

                            // Only the length check can fail, since toString never returns null.
                            // An empty field leaves the stored key unchanged and closes the dialog
                            // with no effect.
                            if (emailField.getText().toString() != null
                                    && emailField.length() > 0) {
                                String key = emailField.getText().toString();

                                String encKey = encryptionForCallback
                                        .encryptString(key);

                                LoginScreenActivity.this.mLockerUtils
                                        .saveEncryptionKey(encKey);

                                LoginScreenActivity.this.mLockerUtils
                                        .setupEncryptionKeyV1();

                                LoginV1.reinit(LoginScreenActivity.this);
                                ToastUtils.show(LoginScreenActivity.this,
                                        R.string.reenter_pin);
                            }
                        }
                    }).show();
        }

    }

    /**
     * The order of steps matters: layout and overlay first, then the permission and writable
     * checks, which may return early. Only then is mLockerUtils created, the ads and root folder
     * set up and the storage type fixed, before choosing the setup path or the verify path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_login);
        progressOverlay = findViewById(R.id.progress_overlay);
        hideActionBar();

        mState = new AppInterstitialState();

        // Returning here leaves the rest of onCreate for the relaunch that
        // onRequestPermissionsResult or onActivityResult starts once permission is granted.
        if (checkPermissionsRequest()){
            return;
        }

        if (!FileUtils.isWritable()) {
            showNoSdCardAlertDialog();
            return;
        }

        mLockerUtils = new PhotoLockerUtils(this);
        removeAds();

        mLockerUtils.createRootFolder();
        mLinkedUtils = new AppLinkedUtils();
        mFirstRunChecker = new FirstRunChecker(this);

        initializeStorageType();

        /**
         * Set initial values to config file and show intructions to user
         */
        if (!mLockerUtils.isInitialSetupCompleted()) {
            startInitialSetup();
        } else {
            // Setup is done but the config file is gone, so the no-config dialog is shown and no
            // PIN pad is added.
            if (!mLockerUtils.isConfigFileExists()) {
                Log.d(TAG, "onCreate: Config doesn't exists");
                showNoConfigAlertDialog();
                return;
            }

            // A V1 config is migrated to V2 with the V1 key before any V2 login. If migration
            // fails the method returns with no PIN pad. On success the old image config file is
            // backed up.
            if (mLockerUtils.isConfigV1()) {
                boolean isSaved = AppConfigMigrationUtils.migrate(this, mLockerUtils.getEncryptionKeyV1());
                if (!isSaved) {
                    return;
                } else {
                    FileUtils.fileBackup(AppConfiguration.IMAGE_CONFIG_PATH);
                }
            }

            // Installs the V2 key before LoginV2 checks anything, because both the app-link
            // password and the PIN pad depend on it.
            mLockerUtils.setupEncryptionKeyV2();

            // After the activity is recreated the fragment manager restores the pad, so the
            // existing instance is reused and a second pad is not added.
            Fragment f = findFragmentById(R.id.login_panel);
            if (f == null) {
                cpd = PasswordDialog.newInstance(PasswordDialog.MODE.VERIFY_MODE, MAIN_LOGIN_ID);
                addFragment(R.id.login_panel, cpd);
            } else {
                cpd = (PasswordDialog) f;
            }

            login = LoginV2.getInstance(this);

            // An app-link intent can carry a password. If it matches LoginV2, mLastPause is
            // stamped as in recoverData and the main screen opens without PIN entry. A mismatch
            // falls through to the normal pad.
            if (mLinkedUtils.checkIntent(getIntent())) {

                String password = mLinkedUtils
                        .getPassword(getIntent());

                if (login.isMatchEx(password)) {

                    ((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();

                    startActivity();
                }
            }

            // With folder lock enabled the main screen opens directly. This check runs even after
            // an app-link launch above.
            if (mLockerUtils.isFolderLock()) {
                startActivity();
            }

            // Runs only on first creation, not after the activity is recreated: it marks the first
            // run complete, schedules the alarm services and resets the native ads manager.
            if (savedInstanceState == null) {
                mFirstRunChecker.firstRunCompleted();
                MigrationUtils.startAlarmService(this);
                MigrationUtils.startAlarmServicePromoNotification(this);

                FacebookNativeAdvertisementManager.getInstance(this).reset();

            }
        }

        /**
         * Checked on every fresh launch.
         */
        if (savedInstanceState == null) {
            // Runs on every fresh creation reached by either the setup path or the verify path;
            // the early returns above skip it.
            CrossSubscriptionUtils.checkCrossSubscriptionSetting(this);
            new WelcomePromoManager(this).launch();
        }

    }

    @Override
    protected void onDestroy() {

        // Releases the ad views before the activity is destroyed; each is checked for null because
        // onCreate may return before the ads are set up.
        if (adView != null) {
            adView.destroy();
        }

        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(long id) {
        // Closing either recovery verification dialog finishes this screen; dismissing the
        // embedded main pad (MAIN_LOGIN_ID) is ignored.
        if (id == VERIFY_LOGIN_V2_ID || id == VERIFY_LOGIN_V1_ID) {
            this.finish();
        }
    }

    @Override
    public void onFingerPrintAuthenticated() {
        // Fingerprint success opens the main screen without checking a PIN or touching errCount.
        startMainActivity();

    }

    @Override
    public void onNegative() {
        // Negative button of RecoveryDialog, which leads to the confirmation for deleting all
        // data.
        showDeleteAllConfirmationDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (recoverDialog != null && recoverDialog.getDialog().isShowing()) {
            recoverDialog.dismiss();
        }
        ((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
    }

    @Override
    public void onPositive(int version) {
        // Positive button of RecoveryDialog. It shows a verify dialog whose id encodes the config
        // version, so onVerify knows which login to check. The TAG_PASSWORD_VERIFY tag lets
        // promptRecoverySelection detect that it is already showing.
        PasswordDialog dialog = PasswordDialog.newInstance(PasswordDialog.MODE.VERIFY_MODE, (version == VERSION_ONE) ?
                                                          VERIFY_LOGIN_V1_ID : VERIFY_LOGIN_V2_ID);
        dialog.setInstruction(getString(R.string.msg_enter_saved_pin));
        dialog.setResultListener(this);

        dialog.show(getSupportFragmentManager(), TAG_PASSWORD_VERIFY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
       super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {

            // Each expected permission is seeded with 0, which equals PERMISSION_GRANTED, so one
            // missing from the returned arrays counts as granted. An empty grantResults, as when
            // the request is cancelled, does nothing and the screen stays as it is.
            Map<String, Integer> permissionResults = new HashMap<>();

            permissionResults.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
            permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);

            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    permissionResults.put(permissions[i], grantResults[i]);
                }

                // Both must be granted. For example, READ granted with WRITE returned as -1
                // (PERMISSION_DENIED) goes to the else branch.
                if (permissionResults.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    Log.d(TAG, "read & write services permission granted");
                    // proceed to the next step

                    this.finish();
                    LoginScreenActivity.this.startActivity(getIntent());

                } else {
                    Log.d(TAG, "Some permissions are not granted ask again ");
                    //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                    //shouldShowRequestPermissionRationale will return true
                    //show the dialog or snackbar saying its necessary and try again otherwise proceed with setup.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE") ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {

                        showOnRationalePermissionsDialog();

                    } else {
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        //ask the user to go to settings and manually allow permissions
                        showOnDenyPermissionsDialog();
                    }
                }
            }

        } else if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS_ANDROID_13) {
            Map<String, Integer> permissionResults = new HashMap<>();

            // On API 33+ only the image media permission decides the outcome; the relaunch and the
            // dialogs follow the same pattern as the legacy branch.
            permissionResults.put(Manifest.permission.READ_MEDIA_IMAGES, 0);

            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    permissionResults.put(permissions[i], grantResults[i]);
                }

                if (permissionResults.get(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {

                    Log.d(TAG, "read & write services permission granted");
                    // proceed to the next step

                    this.finish();
                    LoginScreenActivity.this.startActivity(getIntent());

                } else {
                    Log.d(TAG, "Some permissions are not granted ask again ");
                    //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                    //shouldShowRequestPermissionRationale will return true
                    //show the dialog or snackbar saying its necessary and try again otherwise proceed with setup.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {

                        showOnRationalePermissionsDialogAndroidQ();

                    } else {
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        //ask the user to go to settings and manually allow permissions
                        showOnDenyPermissionsDialogAndroidQ();
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseRemoteConfigManager mgr = FirebaseRemoteConfigManager.Companion.getInstance();
        // Fetches remote config on every resume and activates the fetched values when the task
        // completes, whether the fetch succeeded or not.
        mgr.fetch(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                mgr.activateFetched();
            }
        });

        Intent i = new Intent();
        i.setAction("com.package.ACTION_LOGOUT");
        // Sends the logout action on every resume, the same broadcast that startLoginScreen sends
        // before it opens this screen.
        sendBroadcast(i);
    }

    @Override
    public void onVerify(long id, PasswordDialog dialog, String password) {
        // Main pad: a LoginV2 match opens the main screen. A mismatch clears the pad, shows the
        // error text and counts the failure. From the fifth failure on, every further one offers
        // V2 PIN recovery: the 5th, the 6th and so on.
        if (id == MAIN_LOGIN_ID) {
            if (LoginV2.getInstance(this).isMatchEx(password)) {
                startActivity();
            } else {
                dialog.reset();

                cpd.setInstruction(getString(R.string.err_wrong_password));
                errCount++;
                if (errCount >= 5) {
                    showSendRecoverypinConfirmationDialog(VERSION_TWO);
                }
            }
        } else if (id == VERIFY_LOGIN_V1_ID || id == VERIFY_LOGIN_V2_ID) {
            int version = -1;
            if (id == VERIFY_LOGIN_V1_ID) {
                version = VERSION_ONE;
            } else {
                version = VERSION_TWO;
            }
            // The login is chosen by dialog id, so a V1 recovery dialog checks against LoginV1
            // even when the config has since been migrated.
            BaseLogin login1 = (id == VERIFY_LOGIN_V1_ID) ? LoginV1
                    .getInstance(this) : LoginV2.getInstance(this);

            if (login1.isMatchEx(password)) {

                // A V1 config is migrated before recovery. A failed migration does not block
                // recoverData; it only skips the backup.
                if (mLockerUtils.isConfigV1()) {
                    boolean isSaved = AppConfigMigrationUtils.migrate(this, mLockerUtils.getEncryptionKeyV1());
                    if (isSaved) {
                        FileUtils.fileBackup(AppConfiguration.IMAGE_CONFIG_PATH);
                    }
                }

                recoverData();


            } else {
                dialog.reset();
                errCount++;

                toast(R.string.err_wrong_password);

                // Only the second failure, and only on the V1 dialog, reveals the change-email
                // option that leads to onChangeEmailRecently.
                if (errCount == 2) {
                    if (version == VERSION_ONE) {
                        dialog.setChangeEmailVisibility(true);
                    }
                }

                if (errCount >= 5) {
                    try {
                        String recoveryEmail = login1.getRecoveryEmail();

                        // No recovery prompt is shown when there is no recovery email or when it
                        // equals the fixed address compared here, ignoring case.
                        if (recoveryEmail != null
                                && !recoveryEmail
                                .equalsIgnoreCase("owner@vault.example")) {
                            showSendRecoverypinConfirmationDialog(version);
                        }
                    } catch (ResultErrorException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * This overload with a Runnable has no behavior on this screen; the three-argument onVerify
     * handles every verification here.
     */
    @Override
    public void onVerify(long id, PasswordDialog dialog, String password, Runnable action) {

    }

    public void setInvisible() {
        // Posted to the UI thread so background work can call it. The null check covers calls made
        // before onCreate sets progressOverlay.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressOverlay != null) {
                    progressOverlay.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void setVisible() {
        // Also posted to the UI thread, so it can be called from any thread to show the progress
        // overlay.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressOverlay.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opens StepNewPassword and finishes this screen, so a fresh setup continues there instead of
     * returning to the login.
     */
    public void startSetupScreen() {
        Intent intent = new Intent(this, StepNewPassword.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * This screen only verifies PINs, so the set-password callback from PasswordDialog has no
     * behavior here.
     */
    @Override
    public void setPassword(long id, String password) {

    }
}
