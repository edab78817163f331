/*
 * Checks two settings rules under Robolectric. The min/max input filter is driven the way Android
 * calls an InputFilter, and its result is read that way too: null accepts the edit, an empty
 * string rejects it, and any other text replaces the source. A provider registered at a fixed
 * authority answers every query with one is_stealth row taken from a static field. This lets the
 * stealth checker be tried first with no provider and then with one that reports zero.
 */
package com.obbemex.photoLocker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Rules under the settings jobs: the slide-delay input (S18) and the sibling's stealth report (S13). */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    /**
     * Simulates typing key at the end of field. The whole key is the source, and dstart and dend
     * both equal field.length(), so the edit is a pure insertion after the last character.
     */
    private static CharSequence typed(SettingsFragment.InputFilterMinMax filter, String field, String key) {
        return filter.filter(key, 0, key.length(), new SpannedString(field), field.length(), field.length());
    }

    @Test
    public void slideDelayTakesOneToSixtySecondsOnly() {
        SettingsFragment.InputFilterMinMax filter = new SettingsFragment.InputFilterMinMax("1", "60");
        assertNull(typed(filter, "", "1"));
        // "5" then "9" makes 59, which is inside 1..60, so the filter returns null and keeps the
        // edit.
        assertNull(typed(filter, "5", "9"));
        // 60 is the upper bound itself and is accepted, so the range is inclusive.
        assertNull(typed(filter, "6", "0"));
        // 61 is above 60, and the empty string drops the typed key.
        assertEquals("", typed(filter, "6", "1"));
        assertEquals("", typed(filter, "", "0"));
        // A lone minus sign cannot become a number in range, so it is refused.
        assertEquals("", typed(filter, "", "-"));
        // The int constructor is given the bounds as 60 then 1 and still accepts 60, so the filter
        // works out which bound is the lower one.
        assertNull("bounds either way round", typed(new SettingsFragment.InputFilterMinMax(60, 1), "6", "0"));
    }

    @Test
    public void slideDelayIsCheckedWhereTheEditLands() {
        SettingsFragment.InputFilterMinMax filter = new SettingsFragment.InputFilterMinMax("1", "60");
        // Inserting at offset 0 of "5" makes 95, not 59. The rejection shows that the filter
        // splices the source in at dstart rather than appending it.
        assertEquals("a 9 typed before the 5", "", filter.filter("9", 0, 1, new SpannedString("5"), 0, 0));
        // Deleting dest[0,1) of "10" would leave 0, which is below 1. Returning "1" replaces the
        // empty source with the deleted character, so the field stays "10".
        assertEquals("the 1 of 10 deleted", "1", filter.filter("", 0, 0, new SpannedString("10"), 0, 1));
    }

    /** The sibling video app's provider, answering with the given is_stealth. */
    public static class Sibling extends ContentProvider {
        /**
         * This is static so that the test and the provider instance Robolectric creates share one
         * value. It must be set before the checker queries.
         */
        static int stealth;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has one column and exactly one row, whatever the uri, projection or
            // selection.
            MatrixCursor c = new MatrixCursor(new String[]{"is_stealth"});
            c.addRow(new Object[]{stealth});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void siblingCountsAsInStealthOnlyWhenInstalledAndSayingSo() {
        // No provider is registered yet at this point, and the checker must report false rather
        // than fail.
        assertFalse("not installed", LockerStealthChecker.isLockerStealthModeOn(RuntimeEnvironment.getApplication()));
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.obbemex.videolocker10.SharedProvider";
        // This registers Sibling at the authority the test expects the checker to query.
        Robolectric.buildContentProvider(Sibling.class).create(info);
        // The provider now answers with is_stealth 0, so an installed sibling that is not in
        // stealth still gives false.
        Sibling.stealth = 0;
        assertFalse(LockerStealthChecker.isLockerStealthModeOn(RuntimeEnvironment.getApplication()));
    }
}
