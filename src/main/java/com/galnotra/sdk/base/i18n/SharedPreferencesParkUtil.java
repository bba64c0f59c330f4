/*
 * Wraps one SharedPreferences file, named by SP_NAME, as a process-wide singleton with typed
 * getters and putters. Every put goes through one shared editor and commits synchronously, so each
 * write is done before the method returns. ParkSvrI18nMananger reads per-language strings from it.
 */
package com.galnotra.sdk.base.i18n;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesParkUtil {

    private static final String SP_NAME = "lilith_data_park";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile SharedPreferencesParkUtil instance;

    private Context mContext;

    /**
     * Static but assigned in the constructor, so both are usable only after getInstance has run
     * once.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    /**
     * Only the first context is kept; later calls ignore theirs.
     */
    public static SharedPreferencesParkUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (SharedPreferencesParkUtil.class) {
                if (instance == null) {
                    instance = new SharedPreferencesParkUtil(context);
                }
            }
        }
        return instance;
    }

    private SharedPreferencesParkUtil(Context context) {
        mContext = context;
        preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void putString(String key, String value) {
        // Because the editor is shared, this commit also writes any change another caller has
        // staged on it.
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Removes every key in this preferences file.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }


    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }


    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
