/*
 * Tests LanguageLibrary through the default shared preferences: each case writes the mLanguage
 * key, calls a static helper, and reads back either the Locale it returns or the value it left in
 * the key. The cases change the JVM default locale, so tearDown restores the one captured when the
 * test object was built. Without that, a later test would run under the last locale set here.
 */
package library;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obbemex.photoLocker.R;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The language setting (S17): the stored value maps to a locale, and the first start picks the phone's language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageLibraryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Locale phone = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(phone);
    }

    private Locale chosen(String value) {
        // commit writes synchronously, so the helper on the next line already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mLanguage", value).commit();
        return LanguageLibrary.getLanguageHelper(context, "3");
    }

    private String defaultFor(Locale locale) {
        // Starting from "none" lets defaultFor show whether the helper rewrote the key, since an
        // unmatched locale comes back as "none" unchanged.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mLanguage", "none").commit();
        Locale.setDefault(locale);
        LanguageLibrary.setLanguageDefaultHelper(context);
        return PreferenceManager.getDefaultSharedPreferences(context).getString("mLanguage", null);
    }

    @Test
    public void storedValueGivesItsLocaleAndSystemDefaultGivesNone() {
        Locale.setDefault(Locale.US);
        assertEquals(new Locale("pt", "BR"), chosen("3"));
        assertEquals(new Locale("es"), chosen("1"));
        assertNull("system default", chosen("0"));
        assertEquals(new Locale("en"), chosen("5"));
        Locale.setDefault(new Locale("es"));
        // With Spanish already the default, "1" is expected to give null too, so a locale comes
        // back only when it differs from the current default.
        assertNull("already the phone's locale", chosen("1"));
        try {
            chosen("99");
            fail("an unknown value");
        } catch (IllegalArgumentException expected) {
            // the value must be one of the array
        }
    }

    @Test
    public void arraysOfDifferentLengthsAreRefused() {
        try {
            // locker_names is passed as the codes array; because it is shorter than the other two,
            // the constructor is expected to throw.
            new LanguageLibrary(context, R.array.languages, R.array.languages_values, R.array.locker_names);
            fail("the codes array is shorter");
        } catch (IllegalArgumentException expected) {
            // all three arrays must list the same languages
        }
    }

    @Test
    public void firstStartPicksThePhonesLanguageThenItsCountryless() {
        assertEquals("3", defaultFor(new Locale("pt", "BR")));
        assertEquals("7", defaultFor(new Locale("zh", "TW")));
        assertEquals("11", defaultFor(Locale.CANADA_FRENCH));
        assertEquals("none", defaultFor(new Locale("xx", "YY")));
    }
}
