/*
 * Intercepts outgoing calls to a star followed by four to eight digits and, when stealth mode is
 * enabled in preferences, treats the digits as the locker password. A number of that form has its
 * dial cancelled by clearing the result data. An old v1 configuration is migrated and backed up,
 * the encryption key is set up, and LoginV2 checks the digits. On a match it opens either
 * LockersLauncherActivity, passing the password in LOCKER_PASS, or PhotoLockerActivity directly,
 * and stores the launch time on the application object.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.obbemex.photoLocker.LockerStealthChecker;
import com.obbemex.photoLocker.LockersLauncherActivity;
import com.obbemex.photoLocker.LoginV2;
import com.obbemex.photoLocker.MyApplication;
import com.obbemex.photoLocker.PhotoLockerActivity;
import com.obbemex.photoLocker.SettingsActivity;
import com.obbemex.photoLocker.configs.AppConfigMigrationUtils;
import com.obbemex.photoLocker.configs.AppConfiguration;

import encryption.v1.EncryptionUtils;

import library.FileUtils;

import util.PhotoLockerUtils;

public class OutgoingCallProcessor extends BroadcastReceiver {

    /**
     * String.matches must cover the whole number, so "*1234" passes while "*123", "*123456789",
     * "1234" and "*12a4" all fail.
     */
    private static final String REGEX_MATCH = "^\\*\\d{4,8}";

    /**
     * Reassigned on every broadcast and read only within onReceive.
     */
    private SharedPreferences sp;

    public boolean isLockerStealthModeOn(Context context) {
        return LockerStealthChecker.isLockerStealthModeOn(context);
    }

    /**
     * Check for possible outgoing call
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stealth mode that is off, or was never set and so defaults to false, lets every call go
        // through untouched.
        if (!sp.getBoolean(SettingsActivity.PREFS_STEALTH_MODE, false))
            return;

        String actualPhone =
                intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
        // catch ^\* , but only followed by numbers.
        if (actualPhone == null || !actualPhone.matches(REGEX_MATCH)) {
            return;
        }

        // Clearing the ordered broadcast's result data stops the call from being placed; this
        // happens before migration and the password check, so any number of the matching form is
        // swallowed even when the password later proves wrong.
        setResultData(null); // Disable/Abort the actual dialer

        // check for config v1
        PhotoLockerUtils photoLockerUtils = new PhotoLockerUtils(context);
        if (photoLockerUtils.isConfigV1()) {
            String keyV1 = photoLockerUtils.getEncryptionKeyV1();
            boolean migrated = AppConfigMigrationUtils.migrate(context, keyV1);
            // A failed migration returns after the call has already been cancelled, with nothing
            // launched and no backup made.
            if (!migrated) return;

            FileUtils.fileBackup(AppConfiguration.IMAGE_CONFIG_PATH); //Backup config v1
        }

        if (!EncryptionUtils.setupEncryptionKey(context))
            return;

        // Drops the leading star, e.g. "*4821" yields "4821" as the password candidate.
        String launchInPass = actualPhone.substring(1, actualPhone.length());
        boolean isMatch = LoginV2.getInstance(context).isMatchEx(launchInPass);
        if (isMatch) {
            // The stealth branch hands the password on to the launcher activity in an extra; the
            // other branch opens the locker without it.
            if (isLockerStealthModeOn(context)) {
                Intent launchIntent = new Intent(context, LockersLauncherActivity.class);
                                 launchIntent.putExtra("LOCKER_PASS", launchInPass);
                                 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launchIntent);
                // Remember when the locker was launched
                ((MyApplication) (context.getApplicationContext())).mLastPause = System.currentTimeMillis();
            } else {
                Intent launchIntent = new Intent(context, PhotoLockerActivity.class);
                                 launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launchIntent);
                ((MyApplication) (context.getApplicationContext())).mLastPause = System.currentTimeMillis();
            }
        }
    }
}
