/*
 * Maps app language entries, read from three parallel string-array resources, to display names and
 * locale codes, and applies the chosen locale to the whole process. The constructor builds one
 * Lang per index, keyed by its value string, and every lookup, default detection and locale switch
 * goes through that map. The static helpers each build a fresh instance from R.array.languages,
 * languages_values and languages_codes, and read or write the preference key "mLanguage" in the
 * default SharedPreferences. Codes longer than two characters are treated as language_region pairs
 * and split on the underscore.
 */
package library;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.obbemex.photoLocker.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageLibrary {

    private String[] languageTexts;

    private String[] languageValues;

    private String[] languageCodes;

    /**
     * Keyed by the value string; if the values array holds a duplicate, only the last index's
     * entry is kept because put overwrites.
     */
    private Map<String, Lang> langMaps = new HashMap<String, Lang>();

    public static final int LANG_POS = 0;
    public static final int LANG_REG_POS = 1;

    /**
     * One row of the three arrays: mId is the value, mText the display text and mCodes the locale
     * code.
     */
    public class Lang {

        String mId;
        String mText;
        String mCodes;

        public Lang(String pId, String pText, String pCodes) {
            mId = pId;
            mText = pText;
            mCodes = pCodes;
        }
    }

    public LanguageLibrary(Context pContext, int pTextRes, int pValRes, int pCodeRes) {
        languageTexts = pContext.getResources().getStringArray(pTextRes);
        languageValues = pContext.getResources().getStringArray(pValRes);
        languageCodes = pContext.getResources().getStringArray(pCodeRes);

        // Entries are matched by index, so all three arrays must have the same length; otherwise
        // construction fails before the map is filled.
        if (languageTexts.length != languageValues.length || languageTexts.length != languageCodes.length) {
            throw new IllegalArgumentException("Values Must Be The Same for all of the resources");
        }

        for (int count = 0; count < languageValues.length; count++) {
            Lang lang = new Lang(languageValues[count], languageTexts[count], languageCodes[count]);
            langMaps.put(languageValues[count], lang);
        }
    }

    /**
     * Returns the locale code for a value, or an empty string if the value is not in the map.
     */
    public String getCode(String pValue) {

        if (langMaps.containsKey(pValue)) {
            return langMaps.get(pValue).mCodes;
        }

        return "";
    }

    /**
     * Returns the display text for a value, or an empty string when it is unknown.
     */
    public String getLanguage(String pValue) {

        if (langMaps.containsKey(pValue)) {
            return langMaps.get(pValue).mText;
        }

        return "";
    }

    /**
     * Picks the entry matching the device locale and stores its value under the preference key
     * pDefaultValue; if nothing matches, no preference is written.
     */
    public void setDefaultLanguage(Context context, String pDefaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String currentLang = Locale.getDefault().getLanguage().toLowerCase();
        String currentSubLang = Locale.getDefault().getCountry();

        // Builds, for example, "en_us" for English in the US, or just "en" when the locale has no
        // country.
        String strCurrentLang;
        if (currentSubLang.trim().length() > 0) {
            strCurrentLang = currentLang + "_" + currentSubLang.toLowerCase();
        } else {
            strCurrentLang = currentLang;
        }

        boolean isExisted = false;

        // The first pass looks for the full language_region string inside each code; HashMap
        // iteration order is unspecified, so when several codes match, the array order does not
        // decide which one wins.
        for (Lang lang : langMaps.values()) {

            if (lang.mCodes.toLowerCase().contains(strCurrentLang)) {
                sharedPref.edit().putString(pDefaultValue, String.valueOf(lang.mId)).commit();
                isExisted = true;
                break;
            }
        }

        // The second pass falls back to the bare language, so a device set to "en_gb" with no
        // exact entry still matches any code containing "en".
        if (!isExisted) {

            for (Lang lang : langMaps.values()) {

                if (lang.mCodes.toLowerCase().contains(currentLang)) {
                    sharedPref.edit().putString(pDefaultValue, String.valueOf(lang.mId)).commit();
                    break;
                }
            }
        }
    }

    /**
     * Returns null for value "0" or when the entry's locale already equals the JVM default; an
     * unknown value throws IllegalArgumentException.
     */
    public Locale getSelectedLocale(Context pContext, String pValue) {

        if (!langMaps.containsKey(pValue)) {
            throw new IllegalArgumentException("Value must be defined in array");
        }

        String strCode = getCode(pValue);

        // Value "0" is checked only after the map lookup, so it must still appear in the values
        // array.
        if (pValue.equals("0")) {
            return null;
        }

        if (hasSubLanguage(strCode)) {
            String[] keys = getSubLanguage(strCode);
            return getLanguageLocale(pContext, keys[0], keys[1]);
        }

        return getLanguageLocale(pContext, strCode);
    }

    /**
     * Applies the entry's locale through setLanguage; value "0" leaves the current locale
     * untouched, and an unknown value throws.
     */
    public void setSelectedLanguage(Context pContext, String pValue) {

        if (!langMaps.containsKey(pValue)) {
            throw new IllegalArgumentException("Value must be defined in array");
        }

        String strCode = getCode(pValue);

        if (pValue.equals("0")) {
            return;
        } else if (hasSubLanguage(strCode)) {
            String[] lang = getSubLanguage(strCode);
            setLanguage(pContext, lang[0], lang[1]);
        } else {
            setLanguage(pContext, strCode);
        }
    }

    /**
     * Applies the language saved under "mLanguage", or pDefaultValue when none is saved; that
     * value must be in languages_values or setSelectedLanguage throws.
     */
    public static void setLanguageHelper(Context pContext, String pDefaultValue) {
        String key = "mLanguage";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);

        LanguageLibrary lan = new LanguageLibrary(pContext, R.array.languages, R.array.languages_values,
                R.array.languages_codes);

        String language = sharedPref.getString(key, pDefaultValue);

        lan.setSelectedLanguage(pContext, language);
    }

    /**
     * Stores the entry that matches the device locale under "mLanguage" through
     * setDefaultLanguage.
     */
    public static void setLanguageDefaultHelper(Context pContext) {
        String key = "mLanguage";

        LanguageLibrary lan = new LanguageLibrary(pContext, R.array.languages, R.array.languages_values,
                R.array.languages_codes);

        lan.setDefaultLanguage(pContext, key);
    }

    public static void setLanguageLocale(Context pContext, String pDefaultValue) {
        String key = "mLanguage";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);

        LanguageLibrary lan = new LanguageLibrary(pContext, R.array.languages, R.array.languages_values,
                R.array.languages_codes);

        String language = sharedPref.getString(key, pDefaultValue);

        lan.setSelectedLanguage(pContext, language);
    }

    /**
     * Returns the Locale for the saved language, or null under the same rules as
     * getSelectedLocale.
     */
    public static Locale getLanguageHelper(Context pContext, String pDefaultValue) {

        String key = "mLanguage";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);

        LanguageLibrary lan = new LanguageLibrary(pContext, R.array.languages, R.array.languages_values,
                R.array.languages_codes);

        String language = sharedPref.getString(key, pDefaultValue);

        return lan.getSelectedLocale(pContext, language);
    }

    /**
     * Returns null when the requested locale equals the current default, so callers can read null
     * as nothing to change.
     */
    public static Locale getLanguageLocale(Context pContext, String pLanguageCode) {

        Locale mLocale = new Locale(pLanguageCode);

        Locale defLocale = Locale.getDefault();

        if (defLocale != null && defLocale.equals(mLocale))
            return null;

        return mLocale;
    }

    public static Locale getLanguageLocale(Context pContext, String pLanguageCode, String pSubLanguageCode) {

        Locale mLocale = new Locale(pLanguageCode, pSubLanguageCode);

        Locale defLocale = Locale.getDefault();

        if (defLocale != null && defLocale.equals(mLocale))
            return null;

        return mLocale;
    }

    /**
     * Returns the display text of the saved language, or an empty string if the saved value is
     * unknown.
     */
    public static String getSelectedLanguageHelper(Context pContext, String pDefaultValue) {
        String key = "mLanguage";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);

        LanguageLibrary lan = new LanguageLibrary(pContext, R.array.languages, R.array.languages_values,
                R.array.languages_codes);

        String language = sharedPref.getString(key, pDefaultValue);

        return lan.getLanguage(language);
    }

    /**
     * Sets both the JVM default and the application Resources configuration; returning early when
     * the default already matches skips a configuration update that would change nothing.
     */
    public static void setLanguage(Context pContext, String pLanguageCode) {

        Locale mLocale = new Locale(pLanguageCode);

        Locale defLocale = Locale.getDefault();

        if (defLocale != null && defLocale.equals(mLocale))
            return;

        Locale.setDefault(mLocale);

        Configuration mConfig = new Configuration();
        mConfig.locale = mLocale;

        pContext.getApplicationContext().getResources()
                .updateConfiguration(mConfig, pContext.getApplicationContext().getResources().getDisplayMetrics());
    }

    /**
     * Same steps as the one-argument form, but the locale is built from a language and a region
     * code.
     */
    public static void setLanguage(Context pContext, String pLanguageCode, String pSubLanguageCode) {

        Locale mLocale = new Locale(pLanguageCode, pSubLanguageCode);

        Locale defLocale = Locale.getDefault();

        if (defLocale != null && defLocale.equals(mLocale))
            return;

        Locale.setDefault(mLocale);

        Configuration mConfig = new Configuration();
        mConfig.locale = mLocale;

        pContext.getApplicationContext().getResources()
                .updateConfiguration(mConfig, pContext.getApplicationContext().getResources().getDisplayMetrics());
    }

    /**
     * Any code longer than two characters counts as having a region: "pt_br" gives true and "pt"
     * gives false. Such codes must contain an underscore, because callers read both halves of
     * getSubLanguage.
     */
    public static boolean hasSubLanguage(String pLanguageCode) {
        return pLanguageCode.length() > 2;
    }

    /**
     * Splits "pt_br" into {"pt", "br"}; callers use index 0 as the language and index 1 as the
     * region.
     */
    public static String[] getSubLanguage(String pLanguageCode) {
        return pLanguageCode.split("_");
    }
}
