/*
 * Base class wrapping one private preferences file, with typed get and set overloads for
 * subclasses. Getters return the stored value, or the supplied default when the key is missing.
 * Setters only stage the value on a new editor and return it, so nothing is saved until the caller
 * calls commit() or apply(). Long values can be read but have no setter here.
 */
package com.obbemex.promo.utils.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSetting {
    private Context mContext;
    private SharedPreferences mSp;

    public BaseSetting(Context context, String preferenceName) {
        mContext = context;
        mSp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor edit() {
        return mSp.edit();
    }

    protected boolean get(String key, boolean defaultValue) {
        return mSp.getBoolean(key, defaultValue);
    }

    /**
     * Each set() opens a fresh editor, so values from separate set() calls are not batched and
     * each returned editor must be committed.
     */
    protected SharedPreferences.Editor set(String key, boolean value) {
        return edit().putBoolean(key, value);
    }

    protected String get(String key, String defaultValue) {
        return mSp.getString(key, defaultValue);
    }

    protected SharedPreferences.Editor set(String key, String value) {
        return edit().putString(key, value);
    }

    /**
     * The overload is chosen by the default's type, and SharedPreferences throws
     * ClassCastException if the key holds a different type.
     */
    protected int get(String key, int defaultValue) {
        return mSp.getInt(key, defaultValue);
    }

    protected SharedPreferences.Editor set(String key, int value) {
        return edit().putInt(key, value);
    }

    protected SharedPreferences.Editor set(String key, float value) {
        return edit().putFloat(key, value);
    }

    protected float get(String key, float defaultValue) {
        return mSp.getFloat(key, defaultValue);
    }

    protected long get(String key, long defaultValue) {
        return mSp.getLong(key, defaultValue);
    }
}
