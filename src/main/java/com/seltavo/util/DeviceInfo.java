/*
 * Collects device, network, locale, hardware and app-version details as static lookups over a
 * Context, system services, build constants and kernel files under /sys and /proc. The phone-state
 * getters first check READ_PHONE_STATE for the calling process and return null when it is not
 * granted. The advertising id path goes through GooglePlayServicesClient, which binds to a service
 * and blocks. On the main thread, getGoogleAdId and getGoogleAdIdInstantly therefore return null,
 * while isLimitAdTrackingEnabled throws IllegalStateException. getGoogleAdId puts a
 * SharedPreferences cache in front of that lookup. Most failures are swallowed and reported as
 * null, false or 0 rather than thrown.
 */
package com.seltavo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取设备信息工具类
 */
@Deprecated
public class DeviceInfo {

    /**
     * 获取设备唯一标识
     * @param context
     * @return
     */
    public final static String getDeviceId(Context context) {
        // A null context yields null instead of failing; the same guard opens most Context-taking
        // getters here.
        if (context == null) {
            return null;
        }
        // The permission is checked for this process's pid and uid; without READ_PHONE_STATE the
        // telephony call is never made and null is returned.
        int retVal = context.checkPermission(android.Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid());
        if (retVal != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getDeviceId();
        }
        return null;
    }

    /**
     * 获取 ANDROID_ID
     * @param context
     * @return
     */
    public final static String getAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取 Google AID
     * 首次获取后缓存在 SharedPreferences 中，之后直接返回缓存值
     */
    public final static String getGoogleAdId(final Context context) {
        // The cache is a private preferences file named after the package plus ".device_info", for
        // example "com.example.app.device_info", holding the key "google_aid".
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + ".device_info", Context.MODE_PRIVATE);
        String adid = null;
        // While the key exists, the stored value is returned without asking Play Services again,
        // so the id is never refreshed once cached.
        if (sp.contains("google_aid")) {
            adid = sp.getString("google_aid", null);
        } else {
            adid = getGoogleAdIdInstantly(context);
            // Only a non-null id is stored. A failed lookup, such as one made on the main thread,
            // leaves the key absent and is retried on the next call.
            if (adid != null) {
                sp.edit().putString("google_aid", adid).apply();
            }
        }
        return adid != null ? adid.trim() : null;
    }

    /**
     * 获取 Google ADID
     * @param context 上下文
     * @return
     */
    @SuppressWarnings("deprecation")
    public final static String getGoogleAdIdInstantly(final Context context) {
        GooglePlayServicesClient.GooglePlayServicesInfo info = null;
        try {
            // Any exception from the binding is printed and turned into a null result. This
            // includes the main-thread IllegalStateException and a missing Play Store package.
            info = GooglePlayServicesClient.getGooglePlayServicesInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when no binder arrived before the client's timeout (info is null) or when the
        // service returned no id; otherwise the id with surrounding whitespace removed.
        return info != null && info.getGpsAdid() != null ? info.getGpsAdid().trim() : null;
    }

    /** Returns whether the user has limit ad tracking enabled / disabled. */
    public final static boolean isLimitAdTrackingEnabled(final Context context) {
        // This check runs before the null-context guard, so a main-thread call throws even when
        // the context is null.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if(context == null) {
            return false;
        }
        try {
            // The class is looked up by name, so a missing ads library surfaces as
            // ClassNotFoundException and is caught below as false.
            Class<?> clazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method m = clazz.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            m.setAccessible(true);
            Object adInfo = m.invoke(null, context);
            // The second method is resolved on the runtime class of the returned info object, not
            // on a fixed type.
            clazz = adInfo.getClass();
            m = clazz.getDeclaredMethod("isLimitAdTrackingEnabled");
            m.setAccessible(true);
            return (Boolean) m.invoke(adInfo, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False also covers every reflective failure, so a false result does not show that
        // tracking is allowed.
        return false;
    }

    /**
     * 获取SIM卡序列号
     * @param context
     * @return
     */
    public final static String getSerialNumber(Context context) {
        if (context == null) {
            return null;
        }
        int retVal = context.checkPermission(android.Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid());
        if (retVal != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getSimSerialNumber();
        }
        return null;
    }

    /**
     * 获取运营商名称
     * @param context
     * @return
     */
    public final static String getDeviceCarrier(Context context) {
        if (context == null) {
            return null;
        }
        int retVal = context.checkPermission(android.Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid());
        if (retVal != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getNetworkOperatorName();
        }
        return null;
    }

    /**
     * 获取mac地址
     * @param context
     * @return
     */
    public final static String getMacAddress(Context context) {
        String str = null;

        // The sysfs files are tried first, wlan0 then eth0. The first one that can be read wins,
        // and trim removes its trailing newline.
        if ((str = loadAddress("wlan0")) != null) {
            return str.trim();
        }
        if ((str = loadAddress("eth0")) != null) {
            return str.trim();
        }

        // The context is checked only after the file reads, so a null context still gets an
        // address when one of the files is readable.
        if (context == null) {
            return null;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return null;
        }
        // WifiManager is the last fallback; its address is trimmed the same way as the file
        // contents.
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            str = info.getMacAddress();
            return str != null ? str.trim() : null;
        }
        return null;
    }

    /**
     * Reads all of /sys/class/net/<interfaceName>/address into a string in 1024-char chunks. Any
     * IOException, including a missing file, gives null instead of an exception, and the reader is
     * closed in finally either way.
     */
    private final static String loadAddress(String interfaceName) {
        BufferedReader bufr = null;
        try {
            String mac_path = "/sys/class/net/" + interfaceName + "/address";
            StringBuilder fileData = new StringBuilder(1000);
            bufr = new BufferedReader(new FileReader(mac_path), 1024);
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = bufr.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
            String mac = fileData.toString();
            return mac;
        } catch (IOException e) {
            return null;
        } finally {
            if (bufr != null) {
                try {
                    bufr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取联网类型
     * @param context
     * @return
     */
    public final static String getNetworkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null) {
            return null;
        }

        // The type name comes straight from NetworkInfo, for example "WIFI" or "MOBILE".
        return info.getTypeName();
    }

    /**
     * 获取网络信息
     * @param context
     * @return
     */
    public final static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, and getNetworkType
        // passes that on as null.
        return manager.getActiveNetworkInfo();
    }

    /**
     * 获取IMSI
     * @param context
     * @return
     */
    public final static String getIMSI(Context context) {
        if (context == null) {
            return null;
        }
        int retVal = context.checkPermission(android.Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid());
        if (retVal != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    /**
     * 获取设备类型
     * @param context
     * @return
     */
    public final static String getDeviceType(Context context) {
        if (context == null) {
            return null;
        }

        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masking keeps only the size bits, so other layout flags do not matter. For example, a
        // configuration whose size bits equal SCREENLAYOUT_SIZE_LARGE maps to "tablet".
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        String size = null;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                size = "phone";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                size = "tablet";
                break;
            // SCREENLAYOUT_SIZE_UNDEFINED, or any other value, leaves size null.
            default:
                break;
        }

        return size;
    }

    /**
     * 获取设备品牌
     * @return
     */
    public final static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备型号
     * @return
     */
    public final static String getDeviceModel() {
        return Build.MODEL;
    }


    /**
     * 获取当前本地信息
     * @param context
     * @return
     */
    public final static Locale getLocal(Context context) {
        if (context == null) {
            return null;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        return locale;
    }

    /**
     * 获取当前语言简码
     * @param context
     * @return
     */
    public final static String getLocalLanguage(Context context) {
        Locale locale = getLocal(context);
        if (locale == null) {
            return null;
        }
        // getLanguage gives the lowercase language code, for example "en" for a locale of en_US.
        return locale.getLanguage();
    }

    /**
     * 获取OS版本编号
     * @return
     */
    public final static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取时区名
     * @return
     */
    public final static String getTimezoneName() {
        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            // The no-argument getDisplayName returns the long standard-time name in the default
            // locale, not an id such as "Europe/Paris".
            return tz.getDisplayName();
        }
        return null;
    }

    /**
     * 获取CPU的型号
     * @return
     */
    public final static String getCPUModel() {
        // A missing /proc/cpuinfo gives null without opening anything.
        File file = new File("/proc/cpuinfo");
        if (! file.exists()) {
            return null;
        }

        BufferedReader fileReader = null;
        try {
            fileReader = new BufferedReader(new FileReader(file));
            String tempStr = null;
            Matcher matcher = null;
            // Lines are scanned in file order, and the first line matching any of the three
            // patterns wins. An earlier "model name" line therefore beats a later "Hardware" line.
            while ((tempStr = fileReader.readLine()) != null) {
                // "Hardware" and "model name" are matched case-insensitively letter by letter,
                // with optional whitespace around the colon, and matches() needs the whole line to
                // fit. For example, "Hardware\t: ExampleChip" returns "ExampleChip".
                matcher = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)").matcher(tempStr);
                if (matcher.matches()) {
                    return matcher.group(1);
                }

                matcher = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)").matcher(tempStr);
                if (matcher.matches()) {
                    return matcher.group(1);
                }

                // "Processor" is matched case-sensitively, so a lowercase "processor : 0" line
                // does not match.
                matcher = Pattern.compile("Processor\\s*:\\s*(.*)").matcher(tempStr);
                if (matcher.matches()) {
                    return matcher.group(1);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Null means no line matched or the file could not be read.
        return null;
    }

    /**
     * 获取总内存大小（kB）
     * @return
     */
    public final static long getTotalMemorySize() {
        // A missing /proc/meminfo gives 0.
        File file = new File("/proc/meminfo");
        if (! file.exists()) {
            return 0L;
        }

        BufferedReader fileReader = null;
        try {
            fileReader = new BufferedReader(new FileReader(file));
            String tempStr = null;
            Matcher matcher = null;
            while ((tempStr = fileReader.readLine()) != null) {
                // The lazy group stops before the whitespace and unit. For example, "MemTotal:
                // 3844008 kB" captures "3844008" and returns 3844008, which is kB as the file
                // reports it.
                matcher = Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]").matcher(tempStr);
                if (matcher.matches()) {
                    return Long.parseLong(matcher.group(1));
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Zero stands for both "not found" and "unreadable", so callers cannot tell these apart.
        return 0L;
    }

    /**
     * 获取应用版本号
     * @return
     */
    public static final int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // Flags of 0 request only the basic PackageInfo for this app's own package; a
            // NameNotFoundException is printed and 0 returned.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 获取应用版本名称
     * @return
     */
    public static final String getVersionName(Context context) {
        if (context == null) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Null on lookup failure, matching the null-context result.
            if (pi != null) return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

}
