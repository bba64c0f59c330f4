/*
 * Static wrappers over Android system services for Java and Kotlin callers: checking for an
 * installed package, a one-second vibration, reading and writing plain-text clipboard data, and
 * the device name. Each function reaches its service through the given Context, or through Build
 * for the device name. Most of them log or print errors and return a default instead of throwing.
 */
package com.galnotra.sdk.webkit.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

object SystemUtils {
    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        if (packageName == null) return false
        return try {
            // getPackageInfo throws NameNotFoundException for a missing package, which lands in
            // the catch; a null context yields null and so false.
            val packageInfo = context?.packageManager?.getPackageInfo(packageName, 0)
            packageInfo != null
        } catch (e: Exception) {
            Log.d("SystemUtils", "$packageName isPackageInstalled: false ${e.message}" )
            false
        }
    }

    @JvmStatic
    fun vibrate(context: Context) {
        // API 31+ goes through VibratorManager's default vibrator, API 26–30 uses Vibrator with a
        // VibrationEffect, and older versions use the deprecated duration call. Each path vibrates
        // for 1000 ms, and the two effect paths use amplitude 100 on the 1–255 scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
            vibratorManager?.defaultVibrator?.vibrate(
                VibrationEffect.createOneShot(
                    1000,
                    100
                )
            )
        } else {
            val vibrator =
                context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(
                    VibrationEffect.createOneShot(
                        1000,
                        100
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(1000)
            }
        }
    }

    @JvmStatic
    fun getClipboardData(context: Context): String {
        try {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // Reads only the first item of the primary clip. An item without text gives an empty
            // string.
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                val item = clipboard.primaryClip?.getItemAt(0)
                if (item != null) {
                    return item.text?.toString().orEmpty()
                }
                return ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when the service is missing, there is no primary clip, or an exception was
        // caught.
        return ""
    }

    @JvmStatic
    fun setClipboardData(context: Context, text: String?) {
        try {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

            // The clip label is "text"; a null text is passed through as is.
            val clip = ClipData.newPlainText("text", text)
            clipboard?.setPrimaryClip(clip)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getUserDeviceName(): String {
        return try {
            // Returns the static Build.DEVICE value, or an empty string if reading it throws.
            android.os.Build.DEVICE
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

}
