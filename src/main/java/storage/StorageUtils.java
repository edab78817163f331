package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Whether the vault uses scoped storage (the app's own folder) or the shared storage. Chosen once
 * by the login screen and kept in the preferences; until then the shared storage is used.
 */
public class StorageUtils {

    private static final String PREFS_SCOPED_STORAGE = "pref.scoped_storage";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isScopeStorageInitialized(Context context) {
        return getPreferences(context).contains(PREFS_SCOPED_STORAGE);
    }

    public static boolean isScopedStorage(Context context) {
        return getPreferences(context).getBoolean(PREFS_SCOPED_STORAGE, false);
    }

    public static void setScopedStorage(Context context, boolean scoped) {
        getPreferences(context).edit().putBoolean(PREFS_SCOPED_STORAGE, scoped).commit();
    }
}
