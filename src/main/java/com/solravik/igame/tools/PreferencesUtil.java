package com.solravik.igame.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per permission, whether it has been asked for before.
 */
public class PreferencesUtil {
    private static final String FILE_NAME = "igame_permissions";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until firstTimeAskingPermission stores false for this permission.
     */
    public static boolean isFirstTimeAskingPermission(Context context, String permission) {
        return getPreferences(context).getBoolean(permission, true);
    }

    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime) {
        getPreferences(context).edit().putBoolean(permission, isFirstTime).apply();
    }
}
