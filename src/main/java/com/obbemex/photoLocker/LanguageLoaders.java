/*
 * Maps stored language choices to locale codes and applies them to the process default locale and
 * the app resources. The choice is kept as a string index under mLanguage. getLanguageChoice
 * parses it, getLanguage turns it into a code, and setSelectedLanguage splits region codes such as
 * pt_BR before calling setLanguage. setDefaultLanguage seeds the preference from the device
 * locale.
 */
package com.obbemex.photoLocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LanguageLoaders {

    public static final String LANGUAGE_PREF = "mLanguage";
    public static final String SYSTEM_CODE = "system";
    public static final String ENGLISH_CODE = "en";
    public static final String SPANISH_CODE = "es";
    public static final String INDONESIA_CODE = "in";
    public static final String BRAZIL_CODE = "pt_BR";
    public static final String ARABIC_CODE = "ar";
    public static final String SIMP_CHINESE_CODE = "zh_CN";
    public static final String TRAD_CHINESE_CODE = "zh_TW";
    public static final String DANISH_CODE = "da";
    public static final String DUTCH_CODE = "nl";
    public static final String FINNISH_CODE = "fi";
    public static final String FRENCH_CODE = "fr";
    public static final String GERMAN_CODE = "de";
    public static final String HINDI_CODE = "hi";
    public static final String HUNGARY_CODE = "hu";
    public static final String ITALI_CODE = "it";
    public static final String KOREA_CODE = "ko";
    public static final String POLISH_CODE = "pl";
    public static final String PORTUGUESE_CODE = "pt_PT";
    public static final String RUSIA_CODE = "ru";
    public static final String THAI_CODE = "th";
    public static final String TURKEY_CODE = "tr";
    public static final String UKRAINE_CODE = "uk";
    public static final String VIETNAM_CODE = "vi";
    /**
     * Positions in the array made by splitting a region code on the underscore: 0 is the language
     * and 1 is the region.
     */
    public static final int LANG_REG_POS = 1;
    public static final int LANG_POS = 0;
    /**
     * Each constant equals its index in the languages array below, so a stored array index can be
     * passed straight to getLanguage.
     */
    public static final int SYSTEM = 0x00;
    public static final int ARABIC = 0x04;
    public static final int BRAZIL = 0x03;
    public static final int DANISH = 0x08;
    public static final int DUTCH = 0x09;
    public static final int ENGLISH = 0x05;
    public static final int FINISH = 0x0A;
    public static final int FRENCH = 0x0B;
    public static final int GERMAN = 0x0C;
    public static final int HINDI = 0x0D;
    public static final int HUNGARY = 0x0E;
    public static final int INDONESIA = 0x02;
    public static final int ITALI = 0x0F;
    public static final int KOREA = 0x10;
    public static final int POLISH = 0x11;
    public static final int PORTUGUESE = 0x12;
    public static final int RUSIA = 0x13;
    public static final int SIMP_CHINESE = 0x06;
    public static final int SPANISH = 0x01;
    public static final int THAI = 0x14;
    public static final int TRAD_CHINESE = 0x07;
    public static final int TURKEY = 0x15;
    public static final int UKRAINE = 0x16;
    public static final int VIETNAM = 0x17;
    /**
     * Order matters: position i holds the constant whose value is i, and getLanguageText assumes
     * the R.array.languages entries follow the same order.
     */
    public static int[] languages={SYSTEM, SPANISH, INDONESIA, BRAZIL, ARABIC, ENGLISH, SIMP_CHINESE, TRAD_CHINESE, DANISH, DUTCH, FINISH, FRENCH, GERMAN, HINDI,
            HUNGARY, ITALI, KOREA, POLISH, PORTUGUESE, RUSIA, THAI, TURKEY, UKRAINE, VIETNAM};

    /**
     * Treats any code longer than two characters as having a region part, as with pt_BR compared
     * with es.
     */
    public static boolean hasSubLanguage(String lang){
        return lang.length() > 2;
    }

    public static String getLanguage(int lang){
        String code;
        switch(lang){
            // Unknown values fall through to the system code, because default shares the SYSTEM
            // case.
            default:
            case SYSTEM:
                code = SYSTEM_CODE;
                break;
            case SPANISH:
                code = SPANISH_CODE;
                break;
            case INDONESIA:
                code = INDONESIA_CODE;
                break;
            case BRAZIL:
                code = BRAZIL_CODE;
                break;
            case ARABIC:
                code = ARABIC_CODE;
                break;
            case ENGLISH:
                code = ENGLISH_CODE;
                break;
            case SIMP_CHINESE:
                code = SIMP_CHINESE_CODE;
                break;
            case TRAD_CHINESE:
                code = TRAD_CHINESE_CODE;
                break;
            case DANISH:
                code = DANISH_CODE;
                break;
            case DUTCH:
                code = DUTCH_CODE;
                break;
            case FRENCH:
                code = FRENCH_CODE;
                break;
            case GERMAN:
                code = GERMAN_CODE;
                break;
            case HINDI:
                code = HINDI_CODE;
                break;
            case HUNGARY:
                code = HUNGARY_CODE;
                break;
            case ITALI:
                code = ITALI_CODE;
                break;
            case KOREA:
                code = KOREA_CODE;
                break;
            case FINISH:
                code = FINNISH_CODE;
                break;
            case POLISH:
                code = POLISH_CODE;
                break;
            case PORTUGUESE:
                code = PORTUGUESE_CODE;
                break;
            case RUSIA:
                code = RUSIA_CODE;
                break;
            case THAI:
                code = THAI_CODE;
                break;
            case TURKEY:
                code = TURKEY_CODE;
                break;
            case UKRAINE:
                code = UKRAINE_CODE;
                break;
            case VIETNAM:
                code = VIETNAM_CODE;
                break;
        }
        return code;
    }
    /**
     * Splits on the underscore, so pt_BR becomes pt and BR.
     */
    public static String[] getSubLanguage(String s){
        return s.split("_");
    }

    /**
     * Falls back to 5, the English position, when no choice is stored; a stored value that is not
     * an integer makes Integer.valueOf throw NumberFormatException.
     */
    public static int getLanguageChoice(Context context){
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(sp.getString(LANGUAGE_PREF, "5"));
    }

    /**
     * Indexes the languages string array with the stored choice, so that array needs an entry for
     * every position.
     */
    public static String getLanguageText(Context context){
        int _choice = getLanguageChoice(context);
        return context.getResources().getStringArray(R.array.languages)[_choice];
    }

    /**
     * Writes the index of the entry whose code equals the device's language. Codes with a region,
     * such as pt_BR, can never equal a bare language code. When nothing matches, no value is
     * written and the fallback of 5 stays in effect.
     */
    public static void setDefaultLanguage(Context context){
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String localLang = Locale.getDefault().getLanguage();
        // The loop does not stop at a match, but the codes are distinct, so at most one index is
        // written.
        for(int i = 0 ; i < languages.length; i++){
            if(getLanguage(languages[i]).equals(localLang)){
                sp.edit().putString(LANGUAGE_PREF, String.valueOf(i)).commit();
            }

        }
    }

    /**
     * For example, choice 3 gives pt_BR, which is split and applied as language pt with region BR;
     * choice 1 gives es, which uses the one-argument overload.
     */
    public static void setSelectedLanguage(Context context) {
        int _position = getLanguageChoice(context);
        String _lang = getLanguage(_position);
        if(hasSubLanguage(_lang)){
            String[] _sublanguages = getSubLanguage(_lang);
            setLanguage(context, _sublanguages[LANG_POS], _sublanguages[LANG_REG_POS]);
        }else{
            setLanguage(context, _lang);
        }
    }

    /**
     * Returns early when the default locale already matches, which skips a needless resource
     * update. Otherwise it sets the JVM default and pushes a configuration carrying only the new
     * locale into this context's resources.
     */
    public static void setLanguage(Context context, String lang, String reg) {
        Locale locale = new Locale(lang, reg);
        Locale currentLocale = Locale.getDefault();
        if (currentLocale != null && currentLocale.equals(locale))
            return;
        Locale.setDefault(locale);

        Configuration configuration = new Configuration();
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
    /**
     * Same as the two-argument form, but builds a locale with no region.
     */
    public static void setLanguage(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale currentLocale = Locale.getDefault();
        if (currentLocale != null && currentLocale.equals(locale))
            return;
        Locale.setDefault(locale);

        Configuration configuration = new Configuration();
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

}
