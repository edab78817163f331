/*
 * Drives the app end to end through a Device that takes scripted commands such as taps, typing,
 * "home" with milliseconds away, "intent" and "mail". Each run returns a text dump of the screen
 * that starts with the activity name in brackets. Every test opens a fresh device. tearDown closes
 * it and deletes the vault directory, because that path is shared by all tests of the process. The
 * helpers build up the usual life cycles: a first run, a restart, a reinstall over an existing
 * vault, and a first-version install. The tests then check screens, toasts, files on disk, folder
 * rows and decrypted config values.
 */
package com.obbemex.photoLocker;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbemex.photoLocker.configs.AppConfig;
import com.obbemex.photoLocker.configs.AppConfiguration;
import com.obbemex.photoLocker.configs.AppConfigurationV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import database.DbAdapter;
import device.Device;
import encryption.algorithm.KeyEncryptionV2;
import encryption.v1.Encryption;
import encryption.v1.EncryptionUtils;
import encryption.v1.KeyEncryption;
import library.store.StoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Start and access (S1-S7, S9), driven as a user from the launcher through the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndUnlockTest {

    /**
     * The key sequence for PIN 1234 followed by OK. It is used to set the PIN, confirm it and
     * enter it at login.
     */
    private static final String[] PIN = {"tap 1", "tap 2", "tap 3", "tap 4", "tap OK"};
    /**
     * The key sequence for 9999, which never matches the PIN these tests set.
     */
    private static final String[] WRONG = {"tap 9", "tap 9", "tap 9", "tap 9", "tap OK"};

    private Device device;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        device = Device.open();
    }

    @After
    public void tearDown() throws Exception {
        device.close();
        org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConfiguration.PHOTO_LOCKER_PATH)); // a constant: other tests of this process
    }

    /**
     * The first PIN entry sets the new PIN, the second confirms it, and then the recovery email is
     * given. s2 shows that the returned screen is the albums activity.
     */
    private String firstRun() {
        device.run(PIN);
        device.run(PIN);
        return device.run("type email me@example.com", "tap Next");
    }

    /** The app's process ends and the launcher icon is tapped again. */
    private String restart() throws Exception {
        device.close();
        device = Device.open();
        return device.run("screen");
    }

    /** The app is installed anew over the vault of an earlier install: its preferences and database are empty. */
    private String reinstall() throws Exception {
        device.close();
        // commit writes synchronously, so the preferences are already empty when restart reopens
        // the app.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // A null where clause deletes every folder row. The album folders on disk stay, which is
        // what the recovery prompt detects.
        MyApplication.getWritableDatabase().delete(DbAdapter.TABLE_FOLDER, null, null);
        return restart();
    }

    private static void assertOn(String activity, String screen) {
        // The whole screen dump is the failure message, so a wrong screen shows up in the test
        // output.
        assertTrue(screen, screen.startsWith("[" + activity + "]"));
    }

    @Test
    public void s1TheProcessStartsAndTheLauncherHandsAFirstRunToTheNewPinStep() {
        String screen = device.run("screen");

        assertOn("StepNewPassword", screen);
        assertTrue(screen, screen.contains("tvInstruct AppCompatTextView \"Please enter your PIN\""));
        // The vault root directory already exists on the very first screen.
        assertTrue(new File(Common.getRootPath(app)).isDirectory());
        assertTrue(MyApplication.getWritableDatabase().isOpen());
        // The build is the lite version, and with no purchase the app is not full.
        assertEquals(StoreManager.VERSION.LITE, Constants.VER);
        assertFalse(MyLicenseMgr.isAppFullVersion(app));
    }

    @Test
    public void s2FirstRunRefusesAShortOrMismatchedPinThenSetsPinAndEmailAndOpensTheAlbums() throws Exception {
        // Three digits are too few. The toast explains the 4 to 8 rule, and the digits stay in the
        // field.
        String screen = device.run("tap 1", "tap 2", "tap 3", "tap OK");
        assertEquals("The PIN must have 4 to 8 digits.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen, screen.contains("password AppCompatTextView \"123\""));
        // Three backs erase "123". Then 1234 is entered and 4321 is given as confirmation, and the
        // mismatch toasts and sends the user back to choosing a new PIN.
        screen = device.run("tap button_back", "tap button_back", "tap button_back", "tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "tap 4", "tap 3", "tap 2", "tap 1", "tap OK");
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen, screen.contains("\"Enter a new PIN (4 to 8 digits)\""));
        // Nine digits are tapped but the field shows eight, so input stops at the 8-digit maximum.
        screen = device.run("tap 1", "tap 2", "tap 3", "tap 4", "tap 5", "tap 6", "tap 7", "tap 8", "tap 9");
        assertTrue(screen, screen.contains("password AppCompatTextView \"12345678\""));
        // OK sets 12345678, and typing the same eight digits confirms it.
        device.run("tap OK", "tap 1", "tap 2", "tap 3", "tap 4", "tap 5", "tap 6", "tap 7", "tap 8");
        assertOn("StepEmail", device.run("tap OK"));

        screen = device.run("type email me@example.com", "tap Next");

        assertOn("PhotoLockerActivity", screen);
        assertTrue(screen, screen.contains("#0 \"Camera\" \"0\""));
        assertTrue(screen, screen.contains("\"Welcome to Photo Locker\""));
        // Each of the three default albums gets a thumbnails directory inside its folder.
        for (String album : new String[]{"Camera", "Family", "Private"}) {
            assertTrue(album, new File(Common.getThumbsPath(Common.getFullPath(app, album))).isDirectory());
        }
        assertEquals(3, DbAdapter.getSingleInstance().getFolderArrays().size());
        AppConfig config = AppConfigurationV2.get(app).getConfig();
        KeyEncryptionV2 v2 = new KeyEncryptionV2();
        // The PIN and email are stored encrypted with the v2 key encryption, and decrypting them
        // gives back exactly what was typed.
        assertEquals("12345678", v2.decryptString(config.getPassword()));
        assertEquals("me@example.com", v2.decryptString(config.getEmail()));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(sp.getBoolean("PREFS_INITIAL_SETUP", false));
        // the v1 key that protects .pl files: stored v1-encrypted, as the login screen reads it
        assertEquals(config.getEncryptionKeyV1(), sp.getString("SECRET_KEY", null));
        // The v1 file key is generated from a fixed address, not from the email the user entered.
        assertEquals(EncryptionUtils.generateKey("recovery@mailbox.example"), EncryptionUtils.getEncryptionKey(app));
    }

    @Test
    public void s3ARestartAsksForThePinRefusesAWrongOneAndTheRightOneOpensTheVault() throws Exception {
        firstRun();
        String screen = restart();
        assertOn("LoginScreenActivity", screen);
        assertTrue(screen, screen.contains("\"Please enter your PIN\""));

        screen = device.run(WRONG);
        assertOn("LoginScreenActivity", screen);
        // A wrong PIN keeps the login screen and shows the error in the instruction line rather
        // than in a dialog.
        assertTrue(screen, screen.contains("tvInstruct AppCompatTextView \"Wrong PIN.\""));

        screen = device.run(PIN);
        assertOn("PhotoLockerActivity", screen);
        assertTrue(screen, screen.contains("#2 \"Private\" \"0\""));
    }

    @Test
    public void s4FiveWrongPinsOfferToMailThePinAndTheMailServerReceivesIt() throws Exception {
        firstRun();
        restart();
        // Four wrong PINs bring no dialog yet, so the offer only appears on the fifth failure.
        for (int i = 0; i < 4; i++) device.run(WRONG);
        assertFalse(device.run("screen").contains("[dialog"));

        String screen = device.run(WRONG);
        // The offer names the recovery email that firstRun set.
        assertTrue(screen, screen.contains("\"You entered a wrong PIN too many times. Send your PIN to me@example.com?\""));
        device.run("tap Send");

        // "mail" gives what the mail server received. The body carries the PIN in plain digits.
        String mail = device.run("mail");
        assertTrue(mail, mail.startsWith("mail to me@example.com from noreply@sender.example subject \"Photo Locker PIN recovery"));
        assertTrue(mail, mail.contains("Your Photo Locker PIN is 1234."));
        assertEquals("Your PIN was sent to your recovery email.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void s5AReinstallFindsThePreviousVaultAndTheOldPinRestoresOneAlbumPerFolder() throws Exception {
        firstRun();
        // This folder exists only on disk and has no database row, so only the recovery can turn
        // it into an album.
        assertTrue(new File(Common.getFullPath(app, "Trip")).mkdir());
        String screen = reinstall();
        assertTrue(screen, screen.contains("\"A previous installation was found. Do you want to recover it?\""));
        // The folder table is empty after the reinstall, even though the folders remain on disk.
        assertEquals(0, DbAdapter.getSingleInstance().getFolderArrays().size());

        device.run("tap Recover");
        // Recovery asks for the old PIN, and a wrong one is refused with a toast.
        device.run(WRONG);
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
        screen = device.run(PIN); // the recovery waits 10 s before it restores the albums

        assertOn("PhotoLockerActivity", screen);
        assertTrue(screen, screen.contains("#3 \"Trip\" \"0\""));
        // Three default albums plus Trip makes four rows, one per folder. Trip takes index 3.
        assertEquals(4, DbAdapter.getSingleInstance().getFolderArrays().size());
        // After recovery a restart goes to login, so the setup state was restored along with the
        // albums.
        assertOn("LoginScreenActivity", restart());
    }

    @Test
    public void s6AReinstallChoosingANewInstallationWipesTheOldVaultAndStartsSetupAgain() throws Exception {
        firstRun();
        // A file in the Camera folder with the .pl2 suffix, used as data from the previous
        // installation.
        File hidden = new File(Common.getFullPath(app, "Camera"), "IMG.jpg.pl2");
        assertTrue(hidden.createNewFile());
        reinstall();

        String screen = device.run("tap \"New installation\"");
        assertTrue(screen, screen.contains("\"All hidden data of the previous installation will be deleted.\""));
        screen = device.run("tap Confirm");

        assertOn("StepNewPassword", screen);
        assertFalse(hidden.exists());
        assertTrue(new File(Common.getRootPath(app)).isDirectory());
        // The root directory is recreated empty, so every file of the old vault was removed.
        assertEquals(0, new File(Common.getRootPath(app)).list().length);
    }

    /** An install of the first version: set up, its key (an account email) in SECRET_KEY, a .PL/.config; gives that config. */
    private File v1Install() throws Exception {
        // Starts from no vault, so only the first-version files written below exist.
        org.apache.commons.io.FileUtils.deleteDirectory(new File(AppConfiguration.PHOTO_LOCKER_PATH));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // PREFS_INITIAL_SETUP marks setup as done, so a start goes to login. SECRET_KEY holds the
        // key source encrypted with v1 KeyEncryption.
        sp.edit().clear().putBoolean("PREFS_INITIAL_SETUP", true)
                .putString("SECRET_KEY", new KeyEncryption().encryptString("old@example.com")).commit();
        Encryption v1 = new Encryption();
        // The v1 config encrypts the PIN and email with a key generated from that same key source.
        v1.setKey(EncryptionUtils.generateKey("old@example.com"));
        File config = new File(AppConfiguration.IMAGE_CONFIG_PATH);
        // mkdirs is needed because the vault was just deleted.
        config.getParentFile().mkdirs();
        assertTrue(AppConfiguration.get(app).saveAppConfig(v1.encryptString("1234"), v1.encryptString("me@example.com")));
        return config;
    }

    @Test
    public void s7OldV1CredentialsMigrateToV2OnTheLoginScreen() throws Exception {
        File config = v1Install();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

        assertOn("LoginScreenActivity", restart());

        // The first-version config is gone from its path and a .bak copy sits beside it, so
        // migration moves it aside rather than deleting it.
        assertFalse(config.exists());
        assertTrue(new File(config.getPath() + ".bak").exists());
        AppConfig migrated = AppConfigurationV2.get(app).getConfig();
        assertEquals("1234", new KeyEncryptionV2().decryptString(migrated.getPassword()));
        assertEquals("me@example.com", new KeyEncryptionV2().decryptString(migrated.getEmail()));
        // The stored SECRET_KEY is carried over unchanged as the v2 config's v1 key.
        assertEquals(sp.getString("SECRET_KEY", null), migrated.getEncryptionKeyV1());
        assertOn("PhotoLockerActivity", device.run(PIN));
    }

    @Test
    public void s7TheV1ConfigStaysWhenTheV2ConfigCannotBeWritten() throws Exception {
        File config = v1Install();
        // A directory at the v2 config path makes the v2 file impossible to write, so the
        // migration must leave the v1 config in place.
        assertTrue(new File(AppConfigurationV2.IMAGE_CONFIG_PATH).mkdir()); // a folder where the v2 config goes
        restart();
        assertTrue(config.exists());
    }

    @Test
    public void s9BackAfterMoreThanFiveSecondsAwayAsksForThePinAgain() {
        firstRun();
        // Two seconds away is under the five-second limit, so the albums come back without a PIN.
        assertOn("PhotoLockerActivity", device.run("tap OK", "home 2000"));

        // Six seconds away exceeds the limit and lands on the login screen.
        String screen = device.run("home 6000");
        assertOn("LoginScreenActivity", screen);
        assertTrue(screen, screen.contains("\"Please enter your PIN\""));
        assertOn("PhotoLockerActivity", device.run(PIN));
    }
}
