/*
 * Runs the other ways pictures enter the vault, and its upkeep, end to end on the simulated
 * device: sharing into a new or existing album, unhiding to the default export folder chosen in
 * settings, backup to a zip, migration of old .pl files by the alarm, and re-arming the alarm
 * after boot. Each test writes small JPEGs into external Pictures, drives the app with text
 * commands, then inspects album folders from Common.getFullPath. assertOpensAs checks that a
 * stored file is not the plain picture, decrypts back to exactly it through
 * FileFormatEncryptionDelegator, and has a thumbnail. Most tests begin with firstRun, which sets
 * up the PIN and key.
 */
package com.obbemex.photoLocker;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.obbemex.library.Money;

import device.Device;
import encryption.v2.FileFormatEncryptionDelegator;
import encryption.v2.FileType;
import util.MigrationUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1-C5: the other ways pictures come into the vault, and its upkeep, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class ContentWaysInTest {

    private Device device;
    private final File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");

    @After
    public void tearDown() {
        if (device != null) device.close();
    }

    /** Starts the phone and does the first run (PIN 1234, recovery email): the album list shows. */
    private void firstRun() throws Exception {
        device = Device.open();
        // Fails at once unless the album list shows, so later steps start from a known screen.
        String screen = Money.firstRun(device);
        assertTrue(screen, screen.startsWith("[PhotoLockerActivity]"));
    }

    private static byte[] jpeg(int color) {
        // Every test picture is 64 by 48, which assertOpensAs relies on when it checks the decoded
        // width.
        return Money.jpeg(64, 48, color);
    }

    private static File write(File dir, String name, byte[] data) throws Exception {
        return Money.write(new File(dir, name), data);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String album(String name) {
        return Common.getFullPath(app(), name);
    }

    private static List<File> photos(String album) {
        // listFiles gives null for a missing folder, so an album that was never created counts as
        // empty; only files count, so subfolders are skipped.
        File[] fs = new File(album).listFiles(f -> f.isFile());
        return fs == null ? new ArrayList<>() : Arrays.asList(fs);
    }

    /** The photo opens (decrypted by the app) as exactly the picture that went in, and its thumbnail exists. */
    private static void assertOpensAs(byte[] picture, File photo) throws Exception {
        // The stored bytes must differ from the input, which shows the file was encrypted rather
        // than copied.
        assertFalse(Arrays.equals(picture, Files.readAllBytes(photo.toPath())));
        FileFormatEncryptionDelegator enc = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(app());
        assertArrayEquals(picture, enc.getDecryptedBitmapBytes(photo.getPath()));
        Bitmap shown = enc.getDecryptedBitmap(photo.getPath());
        assertEquals(64, shown.getWidth());
        assertTrue(new File(Common.getThumbsPath(photo.getParent()), photo.getName()).isFile());
    }

    @Test
    public void c1_sharedImagesLandEncryptedInANewAndInAnExistingAlbum() throws Exception {
        firstRun();
        byte[] red = jpeg(Color.RED), green = jpeg(Color.GREEN), blue = jpeg(Color.BLUE);
        File a = write(pictures, "a.jpg", red);

        // The share opens the album chooser, with the existing Family album listed and no dialog
        // in front.
        String screen = device.run("share " + a.getPath());
        assertTrue(screen, screen.startsWith("[SendToActivity]") && screen.contains("\"Family\"") && !screen.contains("[dialog"));
        // Creates the album Trip and saves the share into it.
        device.run("tap create_folder", "type etFolderName Trip");
        screen = device.run("tap Save");
        assertTrue(screen, screen.contains("1 of 1 pictures hidden"));
        device.run("tap Done");
        List<File> trip = photos(album("Trip"));
        assertEquals(1, trip.size());
        // .pl2 is the current format, unlike the .pl files that c4 migrates.
        assertTrue(trip.get(0).getName().endsWith(".pl2"));
        assertOpensAs(red, trip.get(0));
        // The shared original is removed once it is hidden.
        assertFalse(a.exists());

        File b = write(pictures, "b.jpg", green), c = write(pictures, "c.jpg", blue);
        screen = device.run("share " + b.getPath() + " " + c.getPath());
        // Trip is now listed as item 3; list item 1 is Family, which receives the two-picture
        // share.
        assertTrue(screen, screen.contains("#3 \"Trip\"") && !screen.contains("[dialog"));
        screen = device.run("tap list 1");
        assertTrue(screen, screen.contains("2 of 2 pictures hidden"));
        device.run("tap Done");
        List<File> family = photos(album("Family"));
        assertEquals(2, family.size());
        // listFiles order is not fixed, so the first file's content decides which colour each file
        // is compared with.
        byte[] first = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(app()).getDecryptedBitmapBytes(family.get(0).getPath());
        assertOpensAs(Arrays.equals(first, green) ? green : blue, family.get(0));
        assertOpensAs(Arrays.equals(first, green) ? blue : green, family.get(1));
        assertFalse(b.exists() || c.exists());
        // Trip still holds only its one photo.
        assertEquals(1, photos(album("Trip")).size());
    }

    @Test
    public void c1_aShareBeforeTheFirstRunIsRefusedAndLeavesThePicture() throws Exception {
        // No first run here, so the device starts with no PIN or key.
        device = Device.open();
        File a = write(pictures, "a.jpg", jpeg(Color.RED));
        String screen = device.run("share " + a.getPath());
        assertTrue(screen, screen.startsWith("[StepNewPassword]"));
        assertEquals("Encryption key error.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
    }

    @Test
    @Config(instrumentedPackages = "comparator") // a package more, for a sandbox of its own, as a new process: the legacy
    // config path (AppConfigurationV2.IMAGE_CONFIG_PATH) is fixed when its class loads, in the first test of a sandbox
    public void c2_theDefaultExportFolderIsSetInSettingsAndUsedByUnhide() throws Exception {
        // an install from before Android 11 keeps the shared storage, where unhide asks for a folder path
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref.scoped_storage", false).commit();
        firstRun();
        byte[] red = jpeg(Color.RED);
        File a = write(pictures, "a.jpg", red);
        File mine = new File(Environment.getExternalStorageDirectory(), "Exports/Mine");
        mine.mkdirs();
        device.run("back");
        // List item 0 is the Camera album, where the photo lands and from which unhide later
        // removes it.
        device.run("share " + a.getPath(), "tap list 0", "tap Done");

        // Relaunching through MAIN brings the PIN screen; taps 1 to 4 and OK enter PIN 1234 before
        // settings opens.
        String screen = device.run("intent android.intent.action.MAIN", "tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "menu setting");
        assertTrue(screen, screen.startsWith("[SettingsActivity]"));
        // Row 8 of the settings list is the default export folder.
        screen = device.run("tap recycler_view 8");
        assertTrue(screen, screen.startsWith("[FolderSelectionActivity]") && screen.contains("\"Pictures\""));
        screen = device.run("tap Exports", "tap Mine", "tap OK");
        assertTrue(screen, screen.startsWith("[SettingsActivity]"));
        // The chosen folder's absolute path is stored under mDefaultLocation.
        assertEquals(mine.getPath(), PreferenceManager.getDefaultSharedPreferences(app()).getString("mDefaultLocation", null));

        // Opens the popup menu of the first album.
        device.run("back", "tap button_popup 0");
        screen = device.run("tap Unhide");
        // The unhide dialog prefills its path with the stored default.
        assertTrue(screen, screen.contains("etPath AppCompatEditText \"" + mine.getPath() + "\""));
        screen = device.run("tap Unhide");
        assertTrue(screen, screen.contains("1 of 1 pictures unhidden"));
        File[] out = mine.listFiles();
        assertEquals(1, out.length);
        // The unhidden file is the original plain JPEG, byte for byte.
        assertArrayEquals(red, Files.readAllBytes(out[0].toPath()));
        assertTrue(photos(album("Camera")).isEmpty());
    }

    @Test
    public void c3_backupWritesAZipWithTheVaultsFiles() throws Exception {
        firstRun();
        File a = write(pictures, "a.jpg", jpeg(Color.RED));
        device.run("back");
        device.run("share " + a.getPath(), "tap list 0", "tap Done");
        File photo = photos(album("Camera")).get(0);

        device.run("intent android.intent.action.MAIN", "tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "menu setting");
        // Row 9 runs the backup; the toast names the zip after its last space.
        String screen = device.run("tap recycler_view 9");
        assertTrue(screen, screen.startsWith("[SettingsActivity]"));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Backup saved in Download/PhotoLocker as "));

        // Joins the name after the toast's last space to the external Download/PhotoLocker folder.
        File zip = new File(Environment.getExternalStorageDirectory(), "Download/PhotoLocker/" + toast.substring(toast.lastIndexOf(' ') + 1));
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipFile z = new ZipFile(zip)) {
            // Collects the bytes of every entry by name for the lookups below.
            for (ZipEntry e : java.util.Collections.list(z.entries())) entries.put(e.getName(), z.getInputStream(e).readAllBytes());
        }
        String base = app().getExternalFilesDir(null).getParent();
        // Entry names are the photo path relative to the parent of the app's external files
        // folder, so that prefix is cut off.
        String entry = photo.getPath().substring(base.length());
        // The zip holds the encrypted file unchanged, not a decrypted copy.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), entries.get(entry));
        // Its thumbnail sits under the thumbs path derived from the entry's folder.
        assertNotNull(entries.get(Common.getThumbsPath(new File(entry).getParent()) + "/" + photo.getName()));
    }

    @Test
    public void c4_oldPlFilesAreMigratedToPl2ByTheAlarm() throws Exception {
        firstRun();
        byte[] red = jpeg(Color.RED);
        File a = write(pictures, "a.jpg", red);
        FileFormatEncryptionDelegator enc = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(app());
        // Writes a picture in the old .pl format straight into Family, named after the source with
        // .pl appended.
        assertTrue(enc.getEncryption(FileType.PL).encryptPicture(album("Family"), a.getPath()));
        assertTrue(new File(album("Family"), "a.jpg.pl").isFile());

        device.run("back", "intent android.intent.action.MAIN"); // the app starts again: the login screen sets the alarm
        // Fires the pending alarms; the answer reports that they went off.
        String fired = device.run("alarms");
        assertTrue(fired, fired.contains("alarms went off"));

        // Only a .pl2 file with the same base name remains, so the .pl file was replaced.
        assertEquals(Arrays.asList(new File(album("Family"), "a.jpg.pl2")), photos(album("Family")));
        // The old thumbnail is gone too.
        assertFalse(new File(Common.getThumbsPath(album("Family")), "a.jpg.pl").exists());
        assertOpensAs(red, new File(album("Family"), "a.jpg.pl2"));
        // Completion is recorded where MigrationUtils reads it.
        assertTrue(MigrationUtils.isMigrationCompleted(app()));
    }

    @Test
    public void c5_afterBootTheAlarmIsSetAgain() throws Exception {
        firstRun();
        device.run("back");
        // After a boot broadcast, exactly one repeating alarm exists, with an 86400000 ms (one
        // day) interval, aimed at EIQWakefulReceiver.
        String alarms = device.run("boot");
        assertTrue(alarms, alarms.startsWith("alarms set: 1\n") && alarms.contains("every 86400000 ms")
                && alarms.contains("service.EIQWakefulReceiver"));
        ShadowAlarmManager.ScheduledAlarm set = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0);
        // Uses the clock that matches the alarm type: wall time for RTC_WAKEUP, time since boot
        // otherwise.
        long now = set.getType() == AlarmManager.RTC_WAKEUP ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
        // The first firing must fall within 60000 ms of now.
        assertTrue(set.getTriggerAtMs() + " is now on the alarm's clock, " + now, Math.abs(set.getTriggerAtMs() - now) < 60000);
        // A second boot still leaves one alarm, so setting it again replaces it rather than adding
        // another.
        alarms = device.run("boot");
        assertTrue(alarms, alarms.startsWith("alarms set: 1\n"));
    }
}
