/*
 * Static probes for device, network and app facts, each read from the Context, Build, Runtime, a
 * sysfs file or SharedPreferences. There is no shared state apart from the Google ad id, which is
 * cached in private preferences. That id is looked up through reflection, so this class compiles
 * without Play services. Most failures come back as null, "" or 0 instead of being thrown.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * 设备、网络与应用信息；取不到时多数返回 null（各方法另有说明的除外）
 */
public final class Info {

    private Info() {
    }

    /**
     * 缓存在 "<包名>.device_info" 中；没有缓存时通过 Play 服务（反射）查询，查到才缓存
     */
    public static String getGoogleAdId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + ".device_info", Context.MODE_PRIVATE);
        // A cached value is returned without asking Play services again, so a later change of the
        // ad id is not seen here.
        String aid = sp.getString("google_aid", null);
        if (aid == null) {
            try {
                Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                // Reflectively calls the static getAdvertisingIdInfo(context) and then getId() on
                // its result. Any failure, including a missing class, is caught as Throwable and
                // leaves aid null, so nothing is cached and the next call tries again.
                Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                aid = info == null ? null : (String) info.getClass().getMethod("getId").invoke(info);
            } catch (Throwable e) {
                aid = null;
            }
            if (aid != null) {
                sp.edit().putString("google_aid", aid).apply();
            }
        }
        // Trimming happens only on return; the cached string is stored untrimmed.
        return aid == null ? null : aid.trim();
    }

    public static String getVersionName(Context context) {
        PackageInfo pi = packageInfo(context);
        return pi == null ? null : pi.versionName;
    }

    /**
     * 取不到时为 0
     */
    public static long getVersionCode(Context context) {
        PackageInfo pi = packageInfo(context);
        if (pi == null) {
            return 0;
        }
        // getLongVersionCode exists from API 28; older releases only have the int versionCode
        // field.
        return Build.VERSION.SDK_INT >= 28 ? pi.getLongVersionCode() : pi.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flag 0 asks for no extra data. The package is the app's own, but the checked
            // NameNotFoundException must still be caught and becomes null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 最高 CPU 频率（kHz），读不到时为 ""
     */
    public static String getMaxCpuFreq() {
        // Reads the first line of cpu0's cpuinfo_max_freq. Try-with-resources closes the reader on
        // every path, and any error, such as a missing or unreadable file, gives "".
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getCPUCoreNumber() {
        // Counts the processors currently available to the runtime, which can be fewer than the
        // physical cores.
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getDeviceCarrier(Context context) {
        // Checks READ_PHONE_STATE for this process before touching TelephonyManager. Without that
        // permission the result is null.
        if (context == null || PackageManager.PERMISSION_GRANTED != context.checkPermission(
                "android.permission.READ_PHONE_STATE", android.os.Process.myPid(), android.os.Process.myUid())) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    public static String getLocalLanguage(Context context) {
        if (context == null) {
            return null;
        }
        // Returns only the language code of the configuration locale, for example "en" for en_US.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? null : locale.getLanguage();
    }

    /**
     * 可用内存（字节），取不到时为 0
     */
    public static long getAvailMem(Context context) {
        if (context == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place; availMem is read afterwards.
        am.getMemoryInfo(info);
        return info.availMem;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 小屏与普通屏为 "phone"，大屏与超大屏为 "tablet"，其他为 null
     */
    public static String getDeviceType(Context context) {
        if (context == null) {
            return null;
        }
        // The mask keeps only the size bits of screenLayout. An undefined size falls to default
        // and gives null.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "phone";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "tablet";
            default:
                return null;
        }
    }

    public static String getOsType() {
        return "android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * 宽x高（像素），如 "1080x2400"
     */
    public static String getResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the current display metrics, so the numbers follow orientation. For example, a
        // portrait "1080x2400" screen reads "2400x1080" in landscape.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 屏幕密度（dpi），取不到时为 ""
     */
    public static String getDensityDpi(Context context) {
        return context == null ? "" : String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * 没有网络或出错时为 ""
     */
    public static String getNetworkType(Context context) {
        try {
            if (context == null) {
                return "";
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when nothing is connected; otherwise getTypeName gives
            // a name such as "WIFI" or "MOBILE".
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }
}
