/*
 * Thin wrappers over one private SharedPreferences file. Every read and write opens it by the same
 * name, so a key written by any caller is visible to all the others. Writes use apply, which
 * updates the in-memory values at once and saves them to disk in the background.
 */
package com.solravik.igame.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game shell's own settings (first launch, protocol, wide screen, graphics features), kept in
 * one preferences file.
 */
public class SharePreferenceUtil {
    /**
     * Changing this name would leave every stored setting behind in the old file.
     */
    private static final String FILE_NAME = "igame";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public static void removeKey(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
