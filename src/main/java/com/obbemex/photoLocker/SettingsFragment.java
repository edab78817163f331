/*
 * Builds the settings screen from R.xml.settings and handles its clicks and changes.
 * onCreatePreferences looks up each preference by key, sends clicks to onPreferenceClick, and
 * sends value changes to one of three listeners: onPreferenceChange for language, the shared
 * onPreferenceChangeListener for folder lock, hide shortcut and stealth mode, and its own listener
 * for fingerprint. All of these except the fingerprint listener return false, so a value changes
 * only where the code sets it through setValue or setChecked. Free licenses get grayed titles, and
 * their gated actions lead to upgrade or subscription screens. Fingerprint setup can detour
 * through system security settings and resumes in onActivityResult, while backup on Android 10+
 * runs in BackupViewModel and reports back through a toast observed here.
 */
package com.obbemex.photoLocker;

import activities.AboutAndSupportActivity;
import activities.MySubscriptionStatusActivity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceChangeListener;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.promo.utils.settings.MySettings;

import library.LanguageLibrary;

import service.FingerprintSecurityManager;

import tasks.BackupCallable;
import tasks.BackupViewModel;

import util.DialogHelper;
import util.MDialogHelper;
import util.UpgradeHelper;
import util.Utils;

import zip.Backup;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Extra key under which the backup result carries the written file's path, shown in the
     * completion toast.
     */
    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
    /**
     * Ties the launch in goToSecurity to the matching check in onActivityResult.
     */
    private static final int SECURITY_REQUEST_CODE = 20;

    private Preference mChangePin;
    private CheckBoxPreference mHideShortcut;
    private Preference mSlideDelay;
    private Preference mChangeRecovery;
    private CheckBoxPreference mFolderLock;
    private CheckBoxPreference mStealthMode;
    private Preference mAbout;
    private Preference mUpgrade;
    private MaterialDialog pd;
    private PreferenceCategory mOthers;
    private Preference mHelp;
    private CheckBoxPreference mFingerPrint;
    /**
     * Created in onCreatePreferences; supplies the initial hide-shortcut state and receives each
     * accepted change to it.
     */
    private MySettings mSettings;
    private Preference mLanguage;

    private void changePin() {

        startActivity(new Intent(getContext(), PlaceHolderActivity.class));
    }

    private void changeRecovery() {

        startActivity(new Intent(getContext(), PlaceHolderRecovery.class));
    }

    /**
     * Sets RESULT_OK on the host activity so whoever started it for a result learns that folder
     * lock or shortcut settings changed; only the shared change listener calls it.
     */
    private void markAsDirty() {
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Shows a numeric dialog prefilled from the preference's stored string, defaulting to "3", and
     * writes the entered text back under the same key as a string.
     */
    private void setSlideDelay(final Preference preference) {

        final FrameLayout layout = new FrameLayout(getContext().getApplicationContext());
        final EditText input = new EditText(getContext().getApplicationContext());
        input.setGravity(Gravity.CENTER);
        // Each keystroke that would leave a number outside 1..60 is rejected, so the field holds
        // either empty text or a value in that range.
        input.setFilters(new InputFilter[] {
                new InputFilterMinMax("1", "60") // minimum, maximum
        });
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        SharedPreferences preferences = preference.getSharedPreferences();
        String value = preferences.getString(preference.getKey(), "3");
        input.setText(value);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(input, params);

        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getContext());
        builder.customView(layout, false);
        String title = getString(R.string.prefs_slide_delay);
        builder.title(title);
        builder.positiveText(R.string.set);
        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                String string = input.getText().toString().trim();
                // Input that is empty after trimming is refused with a toast, and the stored value
                // stays as it was.
                if (string.length() == 0) {

                    Toast.makeText(getContext(), getString(R.string.err_slide_show_input_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit writes synchronously, and the value stays a string to match the getString
                // read that prefills the field.
                preference.getSharedPreferences().edit().putString(preference.getKey(), input.getText().toString()).commit();
            }
        });
        builder.show();
    }

    private void showAbout() {

        Intent intent = new Intent(getContext(), AboutAndSupportActivity.class);
        startActivity(intent);
    }

    private void showHelp() {
        startActivity(new Intent(getContext(), PlaceHolderHelpActivity.class));
    }

    /**
     * Explains stealth mode in a dialog. Enable checks the box and disables the
     * LoginScreenActivity component, and Disable unchecks it and enables the component again;
     * DONT_KILL_APP keeps the process alive across the change.
     */
    private void showStealthModeDialog() {

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        final ComponentName componentToDisable = new ComponentName(getContext(), LoginScreenActivity.class);

        View view = inflater.inflate(R.layout.stealth_help, null);
        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getContext());
        String title = getString(R.string.prefs_stealth_mode);
        builder.customView(view, false);
        builder.title(title);
        builder.positiveText(R.string.enable);
        builder.negativeText(R.string.disable);
        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                mStealthMode.setChecked(false);
                getContext().getPackageManager().setComponentEnabledSetting(componentToDisable, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                dialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                mStealthMode.setChecked(true);
                getContext().getPackageManager().setComponentEnabledSetting(componentToDisable, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                dialog.dismiss();
            }
        });
        builder.show();

    }

    private void showUpgrade() {
        UpgradeHelper.showUpgradeScreen(getContext());
    }

    /**
     * Opened for a result so that, on return, onActivityResult can check whether a fingerprint is
     * now registered.
     */
    public void goToSecurity() {

        Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
        startActivityForResult(intent, SECURITY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Context context = getContext();
        // The result code isn't checked; availability is queried again, so enrolling a fingerprint
        // in system settings enables fingerprint security here and shows the confirmation.
        if (requestCode == SECURITY_REQUEST_CODE) {
            boolean fingerPrintsAuthAvailable = FingerprintSecurityManager.isFingerPrintsAuthAvailable(context);
            if (fingerPrintsAuthAvailable) {

                FingerprintSecurityManager.setFingerPrintsSecurityEnabled(context,true);
                showFingerPrintEnabled();
            }
            // Refresh the last pause time after returning from the system security settings
            ((MyApplication) getContext().getApplicationContext()).mLastPause = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Every key looked up below except mLanguage, backup and default location is used without
        // a null check, so settings.xml must define them.
        addPreferencesFromResource(R.xml.settings);

        mChangePin = findPreference("mChangePin");
        mSlideDelay = findPreference("mSlideDelay");
        mStealthMode = (CheckBoxPreference) findPreference("mStealthMode");
        mAbout = findPreference("mAbout");
        mChangeRecovery = findPreference("mChangeRecovery");
        mFolderLock = (CheckBoxPreference) findPreference("mLockFolder");
        mHideShortcut = (CheckBoxPreference) findPreference("mHideShortcut");
        mUpgrade = findPreference("mUpgrade");
        mHelp = findPreference("mHelp");
        mOthers = (PreferenceCategory) findPreference("mOthers");
        mFingerPrint = (CheckBoxPreference) findPreference("mFingerPrint");
        mLanguage = findPreference("mLanguage");

        // Language is wired only when present in the XML; its summary shows the currently selected
        // language as returned by LanguageLibrary.
        if (mLanguage != null) {
            mLanguage.setOnPreferenceChangeListener(this);
            mLanguage.setSummary(LanguageLibrary.getSelectedLanguageHelper(getContext(), "3"));
        }

        mAbout.setOnPreferenceClickListener(this);
        mChangePin.setOnPreferenceClickListener(this);
        mSlideDelay.setOnPreferenceClickListener(this);
        mChangeRecovery.setOnPreferenceClickListener(this);
        mUpgrade.setOnPreferenceClickListener(this);
        mHelp.setOnPreferenceClickListener(this);

        // Backup (Android 10+) writes a zip to Downloads; the default location is the unhide target.
        Preference mBackup = findPreference(SettingsActivity.PREFS_BACKUP);
        Preference mDefaultLocation = findPreference(SettingsActivity.PREFS_DEFAULT_LOCATION);
        // Backup is offered only from API 29 (Q) up. The observer toasts the backup folder and the
        // EXTRA_FILE_PATH of each posted result, and with the fragment as lifecycle owner it stops
        // once the fragment is destroyed.
        if (mBackup != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mBackup.setOnPreferenceClickListener(this);
            new ViewModelProvider(this).get(BackupViewModel.class).getResult().observe(this, info ->
                    Toast.makeText(getContext(), getString(R.string.msg_backup_done,
                            Backup.getBackupFolderPath(), info.getExtra(EXTRA_FILE_PATH)), Toast.LENGTH_LONG).show());
        }
        if (mDefaultLocation != null) {
            mDefaultLocation.setOnPreferenceClickListener(this);
        }

        mSettings = new MySettings(getContext());

        // setChecked overrides whatever the checkbox itself persisted, so MySettings decides the
        // displayed state.
        mHideShortcut.setChecked(mSettings.isHideAppShortcut());

        String title = getString(R.string.cla_hide_app_shortcut, getString(R.string.video_locker));
        mHideShortcut.setTitle(title);

        mFolderLock.setOnPreferenceChangeListener(onPreferenceChangeListener);
        mHideShortcut.setOnPreferenceChangeListener(onPreferenceChangeListener);
        
        LoginV2.getInstance(getContext());

        // Full version: plain titles and no summaries, stealth mode disabled on Amazon Kindle
        // devices, and the upgrade entry removed.
        if (MyLicenseMgr.isAppFullVersion(getContext())) {

            mStealthMode.setTitle(mStealthMode.getTitle());
            mStealthMode.setSummary(null);

            mStealthMode.setOnPreferenceChangeListener(onPreferenceChangeListener);

            String string = getString(R.string.cla_hide_app_shortcut, getString(R.string.video_locker));
            mHideShortcut.setTitle(string);
            mHideShortcut.setSummary(null);
            
            PreferenceGroup mOthers = (PreferenceCategory) findPreference("mOthers");

            mStealthMode.setOnPreferenceChangeListener(onPreferenceChangeListener);


            if (Utils.Devices.isAmazonKindle()) {

                mStealthMode.setEnabled(false);
            }

            // Removing mUpgrade from the mOthers category happens only when that category exists.
            if (mOthers != null) {
                mOthers.removePreference(mUpgrade);
            }
        } else {

            // Free version: grays the whole title text of stealth mode, hide shortcut and
            // fingerprint with a span from 0 to its length. The listeners stay attached and route
            // free users to upgrade or subscription screens.
            SpannableString word = new SpannableString(mStealthMode.getTitle());
            ForegroundColorSpan font_color = new ForegroundColorSpan(Color.GRAY);
            word.setSpan(font_color, 0, word.length(), 0);
            mStealthMode.setTitle(word);
            mStealthMode.setSummary(null);
            mStealthMode.setOnPreferenceChangeListener(onPreferenceChangeListener);

            String string = getString(R.string.cla_hide_app_shortcut, getString(R.string.video_locker));
            word = new SpannableString(string);
            font_color = new ForegroundColorSpan(Color.GRAY);
            word.setSpan(font_color, 0, word.length(), 0);
            mHideShortcut.setTitle(word);
            mHideShortcut.setSummary(null);

            string = getString(R.string.fingerprint);
            word = new SpannableString(string);
            font_color = new ForegroundColorSpan(Color.GRAY);
            word.setSpan(font_color, 0, word.length(), 0);
            mFingerPrint.setTitle(word);
            mFingerPrint.setSummary(null);

            PreferenceGroup mOthers = (PreferenceCategory) findPreference("mOthers");

            // Only the free branch sets a stealth summary; the full branch clears it.
            mStealthMode.setSummary(getString(R.string.stealth_topic_2));

            mStealthMode.setOnPreferenceChangeListener(onPreferenceChangeListener);

            if (Utils.Devices.isAmazonKindle()) {

                mStealthMode.setEnabled(false);
            }

            if (mOthers != null) {
                mOthers.removePreference(mUpgrade);
            }
        }

        // Without fingerprint hardware the checkbox is disabled, whatever the license.
        if (!FingerprintSecurityManager.isFingerPrintHardwareAvailable(getContext())) {
            mFingerPrint.setEnabled(false);
        }

        mFingerPrint.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Free users are sent to the subscription page, and returning false leaves the
                // checkbox unchanged.
                boolean fullVersion = MyLicenseMgr.isAppFullVersion(getContext());
                if (!fullVersion) {

                    startSubscriptionPage();
                    return false;
                }

                Context context = getContext();
                boolean fingerPrintsAuthAvailable = FingerprintSecurityManager.isFingerPrintsAuthAvailable(context);
                if (fingerPrintsAuthAvailable) {

                    // Returning true lets the checkbox persist its new state, while the security
                    // flag itself is kept by FingerprintSecurityManager. A value that isn't a
                    // Boolean is accepted without touching the flag.
                    if (newValue instanceof Boolean) {

                        Boolean status = (Boolean) newValue;
                        if (status) {
                            FingerprintSecurityManager.setFingerPrintsSecurityEnabled(context, true);
                            showFingerPrintEnabled();
                        }  else {

                            FingerprintSecurityManager.setFingerPrintsSecurityEnabled(context, false);
                        }
                    }
                    return true;
                }
                // With no usable fingerprint, the user is offered a trip to system security
                // settings and the checkbox stays unchanged.
                showFingerPrintAlert();
                return false;
            }
        });
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // The language value is stored by hand because returning false keeps the framework from
        // storing it. With stealth off the restart targets LoginScreenActivity; with stealth on,
        // that component has been disabled by the stealth dialog, so PhotoLockerActivity is
        // restarted instead.
        if (preference.getKey() != null && preference.getKey().equals("mLanguage")) {

            ((ListPreference)preference).setValue((String)newValue);

            // Reads the same "mStealthMode" key that the stealth checkbox holds, treating a
            // missing value as off.
            boolean isStealthMode = preference.getSharedPreferences().getBoolean("mStealthMode", false);
            if (!isStealthMode) {
                restartActivity(LoginScreenActivity.class);
            } else {
                restartActivity(PhotoLockerActivity.class);
            }
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Dispatches on the key, which must be non-null. Keys without a branch, like mEula, do
        // nothing, and false is returned in every case.
        String key = preference.getKey();
        if (key.equals("mChangePin")) {
            changePin();
        } else if (key.equals("mSlideDelay")) {

            setSlideDelay(preference);
        } else if (key.equals("mAbout")) {
            showAbout();
        } else if (key.equals("mChangeRecovery")) {

            changeRecovery();
        } else if (key.equals("mEula")) {
            // nothing to do for the EULA entry
        } else if (key.equals("mUpgrade")) {

            showUpgrade();
        } else if (key.equals("mHelp")) {

            showHelp();
        } else if (key.equals(SettingsActivity.PREFS_BACKUP) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Starts a backup in the BackupViewModel scoped to this fragment, the same instance
            // observed in onCreatePreferences, so its result produces the completion toast.
            new ViewModelProvider(this).get(BackupViewModel.class).run(new BackupCallable(getContext()));
        } else if (key.equals(SettingsActivity.PREFS_DEFAULT_LOCATION)) {
            startActivity(new Intent(getContext(), FolderSelectionActivity.class));
        }

        return false;
    }

    /**
     * Delegates the restart to SettingsActivity; under any other host activity nothing happens.
     */
    public void restartActivity(Class activity) {

        if (getActivity() instanceof SettingsActivity) {

            ((SettingsActivity)getActivity()).restartActivity(activity);
        }
    }

    /**
     * The Settings button leads to goToSecurity, and the later button only closes the alert.
     */
    public void showFingerPrintAlert() {

        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                goToSecurity();
            }
        };

        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        DialogHelper.alert(getContext()
                , R.string.no_fingerprint_registered
                , R.string.no_fingerprint_registered_msg
                , R.string.settings
                , R.string.app_rater_reminder_later
                , positive
                , negative
        );
    }

    public void showFingerPrintEnabled() {

        DialogHelper.alert(getContext()
                , R.string.fingerprint_enabled
                , R.string.fingerprint_enabled_msg
        );
    }

    /**
     * Shared by stealth mode, folder lock and hide shortcut. Returning false in every case means
     * their checkboxes change only through the setChecked calls here or in the stealth dialog.
     */
    private OnPreferenceChangeListener onPreferenceChangeListener = new OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue) {

            String stealthMode = "mStealthMode";
            String lockFolder = "mLockFolder";
            String hideShortcut = "mHideShortcut";
            String key = preference.getKey();
            if (key.equals(stealthMode)) {

                // Free users get the stealth upgrade prompt, and the checkbox stays as it was.
                if (!MyLicenseMgr.isAppFullVersion(getContext())) {
                    UpgradeHelper.showStealthMode(getContext());
                } else {
                    showStealthModeDialog();
                }
            } else if (key.equals(lockFolder)) {

                // The cast relies on a CheckBoxPreference always delivering a Boolean.
                mFolderLock.setChecked((Boolean) newValue);
                markAsDirty();
            } else if (key.equals(hideShortcut)) {

                boolean fullVersion = MyLicenseMgr.isAppFullVersion(getContext());
                // Hiding the shortcut needs the full version; otherwise the subscription page
                // opens and nothing changes.
                if (!fullVersion) {

                    startSubscriptionPage();
                } else {

                    mHideShortcut.setChecked((Boolean) newValue);
                    // MySettings keeps the value that onCreatePreferences reads back to set the
                    // checkbox next time.
                    mSettings.hideShortcut((Boolean) newValue);

                    markAsDirty();
                }
            }

            return false;
        }
    };

    /**
     * Shared target of the fingerprint and hide-shortcut license checks.
     */
    public void startSubscriptionPage() {

        Intent subscription = new Intent(getContext(), MySubscriptionStatusActivity.class);
        startActivity(subscription);
    }

    /**
     * Accepts an edit only if the text it produces parses as an int within the bounds, which may
     * be given in either order, or empties the field. Returning null keeps the edit, and returning
     * the replaced text undoes it. With 1..60: "5" then "9" gives 59 and is kept, while "6" then
     * "1" gives 61 and is dropped. "0" typed first gives 0 and is dropped, and so is deleting the
     * "1" of "10".
     */
    public static class InputFilterMinMax implements InputFilter {

        /**
         * Inclusive bounds, allowed in either order.
         */
        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Integer.parseInt throws NumberFormatException for non-numeric bounds; the slide delay
         * passes "1" and "60".
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            try {
                // The edit is applied to the current text before parsing. Non-numeric or
                // int-overflowing text throws and falls through to rejection.
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
                if (result.isEmpty() || isInRange(min, max, Integer.parseInt(result)))
                    return null;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return dest.subSequence(dstart, dend).toString();
        }

        private boolean isInRange(int a, int b, int c) {
            // Swapped bounds work too: with a=60, b=1, c=61 the second branch checks 61>=1 and
            // 61<=60, giving false.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
