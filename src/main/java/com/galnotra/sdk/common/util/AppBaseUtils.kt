/*
 * Static helpers around Android's Context and PackageManager. They read the app's label, check
 * whether a package is installed, and register a broadcast receiver using a call chosen by API
 * level. Each accepts a nullable context and returns null or false, or registers nothing, when it
 * is null.
 */
package com.galnotra.sdk.common.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object AppBaseUtils {

    @JvmStatic
    fun getAppName(context: Context?): String? {
        // A NameNotFoundException is printed and the method returns null; other exceptions are not
        // caught here.
        try {
            val applicationInfo = context?.packageManager
                ?.getApplicationInfo(context.packageName, 0)
            applicationInfo?.let {
                return context?.packageManager?.getApplicationLabel(it).toString()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        if (packageName == null)
            return false
        // Any exception from the lookup, a missing package included, is logged and gives false; a
        // null context leaves packageInfo null, which also gives false.
        val packageInfo: PackageInfo? = try {
            context?.packageManager?.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            LLog.d("AppUtils", "$packageName isPackageInstalled: false ${e.message}" )
            return false
        }
        if (packageInfo == null) {
            return false
        } else {
            return true
        }
    }

    @JvmStatic
    fun registerBroadcastReceiver(context: Context?, receiver: BroadcastReceiver, filter: IntentFilter) {
        // From API 33 the overload taking a flags argument is used; below it androidx core keeps the
        // receiver to this app's own broadcasts too. With a null context nothing is registered.
        if (Build.VERSION.SDK_INT >= 33) {
            context?.registerReceiver(receiver, filter, 4)
        } else {
            context?.let { ContextCompat.registerReceiver(it, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED) }
        }
    }
}
