/*
 * Keeps SDK settings in one private SharedPreferences file named after the package plus SP_SUFFIX.
 * Each call fetches the context from SDKConfig again. Calls made before a context exists therefore
 * read defaults and drop writes instead of failing. put chooses the typed setter from the value's
 * runtime class and writes with apply.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.base.config.SDKConfig;

/**
 * SDK 通用的 SharedPreferences 读写（文件名：包名 + ".lilith_sdk"）；没有 Context 时读返回默认值，写不生效
 */
public final class SPUtil {

    private static final String SP_SUFFIX = ".lilith_sdk";

    private SPUtil() {
    }

    /**
     * getSharedPreferences returns the same cached instance for a given name within a process, so
     * calling it on every access does not reopen the file.
     */
    private static SharedPreferences sp() {
        Context context = SDKConfig.INSTANCE.getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(context.getPackageName() + SP_SUFFIX, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences sp = sp();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // A null value removes the key, so put(key, null) has the same effect as remove(key).
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its toString text; for example a Double 1.5 becomes
            // "1.5" and can only be read back through getString.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public static boolean contains(String key) {
        SharedPreferences sp = sp();
        // With no context this returns false, the same as for a missing key.
        return sp != null && sp.contains(key);
    }

    public static void remove(String key) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }
}
