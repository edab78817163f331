/*
 * Checks what the migration service does with v1 .pl pictures and how the daily alarm starts it.
 * Pictures are sealed with the delegator's PL encryption under the static key set in setUp. The
 * service is then created, given one intent and destroyed by hand, and the album folder is listed
 * before and after. The PREFS_INITIAL_SETUP and pref.migration.status preferences gate both the
 * moving and the alarm, so each test commits them before acting.
 */
package com.obbemex.photoLocker.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.obbemex.photoLocker.Common;
import com.obbemex.library.Money;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import encryption.v2.FileFormatEncryptionDelegator;
import encryption.v2.FileType;
import util.MigrationUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C4: what the migration service does with each old file, and when it marks the migration complete. */
@RunWith(RobolectricTestRunner.class)
public class MigrationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default preferences read by the service and by MigrationUtils; commit() writes them
     * synchronously, so the values are in place before the service runs.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Common.SECRET_KEY is static and outlives a test, so it is set here and cleared in
        // tearDown to keep it out of other test classes in the same process.
        Common.SECRET_KEY = "MDLvPcS7Lhv6ZTFgE7GzHw==";
        // Grants READ_MEDIA_IMAGES on the shadow application, so any permission check the service
        // makes passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() {
        Common.SECRET_KEY = null;
    }

    /**
     * Makes the album and its thumbs folder, writes a 64x48 JPEG to the cache and seals it as .pl.
     * The assert stops the test here if sealing fails, not at a later listing. Calling it twice
     * with one album name puts two pictures in the same album.
     */
    private String albumWithV1Picture(String name, String picture) throws Exception {
        String album = Common.getFullPath(app, name);
        new File(Common.getThumbsPath(album)).mkdirs();
        File jpg = Money.write(new File(app.getCacheDir(), picture), Money.jpeg(64, 48, Color.BLUE));
        assertTrue(FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(app).getEncryption(FileType.PL).encryptPicture(album, jpg.getPath()));
        return album;
    }

    /**
     * onHandleIntent is called directly, so it runs on the test thread and the file system is
     * final when it returns; onDestroy then ends the service's lifecycle.
     */
    private void runService() {
        MigrationService service = Robolectric.buildService(MigrationService.class).create().get();
        service.onHandleIntent(new Intent(app, MigrationService.class));
        service.onDestroy();
    }

    /**
     * Sorting makes the expected lists independent of file system order, e.g. ".thumbs" sorts
     * before "a.jpg.pl" because '.' is below every letter.
     */
    private static List<String> names(String dir) {
        String[] n = new File(dir).list();
        Arrays.sort(n);
        return Arrays.asList(n);
    }

    @Test
    public void aFileWithoutItsThumbnailIsLeftAndKeepsTheMigrationOpen() throws Exception {
        String album = albumWithV1Picture("Album", "a.jpg");
        albumWithV1Picture("Album", "b.jpg");
        // With b's thumbnail gone, b becomes the picture the service must leave alone.
        new File(Common.getThumbsPath(album), "b.jpg.pl").delete();

        runService(); // before the first setup is done nothing moves
        assertEquals(Arrays.asList(".thumbs", "a.jpg.pl", "b.jpg.pl"), names(album));

        prefs.edit().putBoolean("PREFS_INITIAL_SETUP", true).commit();
        // Once setup is marked done, a.jpg.pl becomes a.jpg.pl2 and its thumbnail follows, while
        // b.jpg.pl stays unchanged.
        runService();
        assertEquals(Arrays.asList(".thumbs", "a.jpg.pl2", "b.jpg.pl"), names(album));
        assertEquals(Arrays.asList("a.jpg.pl2"), names(Common.getThumbsPath(album)));
        // One leftover .pl file keeps both the stored flag and a fresh completion check false.
        assertFalse(MigrationUtils.isMigrationCompleted(app));
        assertFalse(new MigrationUtils().checkForCompletion(app));
    }

    @Test
    public void theDailyAlarmStartsTheMigrationEachTimeUntilItIsComplete() throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        // A true status means the migration is complete, so no alarm may be scheduled.
        prefs.edit().putBoolean("pref.migration.status", true).commit();
        MigrationUtils.startAlarmService(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        prefs.edit().putBoolean("pref.migration.status", false).commit();
        // Scheduling twice still leaves one alarm, so a repeated call replaces the alarm instead
        // of adding a second.
        MigrationUtils.startAlarmService(app);
        MigrationUtils.startAlarmService(app);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).getIntervalMs());
        // The same alarm is fired twice and must start the service each time, so it keeps
        // repeating after its first firing.
        for (int day = 0; day < 2; day++) {
            alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull("day " + day, started);
            assertEquals(MigrationService.class.getName(), started.getComponent().getClassName());
        }
        // Exactly two starts were queued, one per firing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
