/*
 * Routes a runtime permission check to one of four listener callbacks. The route depends on
 * whether the permission is granted, whether the system asks for a rationale, and a first-time
 * flag kept by PreferencesUtil.
 */
package com.solravik.igame.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {

    public interface PermissionAskListener {
        /*
         * Callback to ask permission
         * */
        void onPermissionAsk();

        /*
         * Callback on permission denied
         * */
        void onPermissionPreviouslyDenied();

        /*
         * Callback on permission "Never show again" checked and denied
         * */
        void onPermissionDisabled();

        /*
         * Callback on permission granted
         * */
        void onPermissionGranted();

    }

    public static boolean shouldAskPermission() {
        return true;
    }

    /**
     * shouldAskPermission() always returns true, so this reduces to "not granted".
     */
    private static boolean shouldAskPermission(Context context, String permission) {
        if (shouldAskPermission()) {
            return (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED);
        }
        return false;
    }

    /**
     * The context must be an Activity because of the cast.
     */
    public static void checkPermission(Context context, String permission, PermissionAskListener permissionAskListener) {
        if (shouldAskPermission(context, permission)) {
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                permissionAskListener.onPermissionPreviouslyDenied();
            } else {
                if (PreferencesUtil.isFirstTimeAskingPermission(context, permission)) {
                    // The flag is cleared before onPermissionAsk, so a later call with no
                    // rationale shown goes to onPermissionDisabled.
                    PreferencesUtil.firstTimeAskingPermission(context, permission, false);
                    permissionAskListener.onPermissionAsk();
                } else {
                    permissionAskListener.onPermissionDisabled();
                }
            }
        } else {
            permissionAskListener.onPermissionGranted();
        }
    }
}
