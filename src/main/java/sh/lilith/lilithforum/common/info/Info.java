/*
 * Gathers device, SIM, network, hardware and app-version details through static getters that draw
 * on Android system services, secure settings, files under /sys and /proc, and a Google Play
 * Services client. The getters are independent of one another. The few chains are getNetworkType
 * over getNetworkInfo, getLocalLanguage over getLocal, getGoogleAdId over getGoogleAdIdInstantly,
 * and getMacAddress over loadAddress. The only state kept between calls is the advertising id
 * cached in SharedPreferences. Most failures come back as null, 0 or false rather than as an
 * exception. The device id, SIM serial and IMSI getters need READ_PHONE_STATE and are not read at
 * all from SDK 29 on.
 */
package sh.lilith.lilithforum.common.info;

import android.Manifest;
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
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @brief device info collection
 * <ul>
 * <li>Carrier: operator name</li>
 * <li>IMSI: IMSI</li>
 * <li>DeviceType: Phone / Tablet</li>
 * <li>DeviceBrand: brand name</li>
 * <li>DeviceModel: device model</li>
 * <li>LocaleLanguage: language, zh/en...</li>
 * <li>OSVersion: android os version</li>
 * <li>TimezoneName: timezone</li>
 * <li>CPUModel: cpu model</li>
 * <li>TotalMemorySize: memory size (KB)</li>
 * <li>GoogleAdId: GooglePlayServices ad id</li>
 * <li>LimitAdTrackingEnabled: whether tracking enabled</li>
 * <li>AndroidId: android id</li>
 * <li>SerialNumber: serial number</li>
 * <li>DeviceId: device id</li>
 * <li>NetworkType: network type</li>
 * </ul>
 */

public final class Info {


    /**
     * Note:
     * in order to get deviceId and imsi, we need to add some permission in AndroidManifest.xml,
     * we can delete the corresponding permission if we do not need to collect the info
     */

    /**
     * @return DeviceId, null for failure
     */

    public static String getDeviceId(Context context) {
        // Each guard below returns null instead of throwing: a null context, READ_PHONE_STATE not
        // granted to this process, no telephony service, or SDK 29 and later, where the identifier
        // is never requested.
        if (context == null) {
            return null;
        } else if (PackageManager.PERMISSION_GRANTED
                != context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())) {
            return null;
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null == tm) {
                return null;
            } else {
                if (Build.VERSION.SDK_INT >= 29) {
                    return null;
                } else {
                    try {
                        // Any SecurityException from the telephony call also maps to null, so
                        // callers see a single failure value.
                        return tm.getDeviceId();
                    } catch (SecurityException e) {
                        return null;
                    }
                }
            }
        }
    }

    /**
     * @return AndroidId, null for failure
     */
    public static final String getAndroidId(Context context) {
        // A null context gives null; otherwise the value comes from the secure settings table and
        // is itself null when the setting is absent.
        if (null == context) {
            return null;
        } else {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
    }

    // 获取当前环境OS版本以判断android还是android_pc
    public static final String getOSEnvName(Context context) {
        // A null context throws inside the try and is caught, so the default "android" comes back
        // instead of an exception; only a package manager that reports this exact system feature
        // yields "android_pc".
        try {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
                return "android_pc";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "android";
    }

    /**
     * @return GooglePlayServicesAdid, null for failure
     */
    public static final String getGoogleAdId(Context context) {
        if (null == context) {
            return null;
        }
        // Results are cached in a private (mode 0) preferences file named after the package plus
        // ".device_info", under key "google_aid"; once the key exists the live lookup is not
        // repeated.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".device_info", 0);
        String adid = null;
        if (prefs.contains("google_aid")) {
            adid = prefs.getString("google_aid", null);
        } else {
            adid = getGoogleAdIdInstantly(context);
            // Only non-null ids are stored, so a failed lookup is retried on the next call instead
            // of the failure being cached.
            if (adid != null) {
                prefs.edit().putString("google_aid", adid).apply();
            }
        }
        if (null == adid) {
            return null;
        }
        // Both the cached and the fresh path pass through here, so a stored value is trimmed as
        // well.
        return adid.trim();
    }

    /**
     * Queries the Play Services client on every call without caching; any exception is logged at
     * debug level and treated like a missing result, and a present id is trimmed before it is
     * returned.
     */
    public static final String getGoogleAdIdInstantly(Context context) {
        GooglePlayServicesClient.GooglePlayServicesInfo googlePlayServicesInfo = null;
        try {
            googlePlayServicesInfo = GooglePlayServicesClient.getGooglePlayServicesInfo(context);
        } catch (Exception ex) {
            Log.d("Info", "getGooglePlayServices fail " + ex);
        }
        if (null == googlePlayServicesInfo) {
            return null;
        } else {
            String adid = googlePlayServicesInfo.getGpsAdid();
            if (adid == null) {
                return null;
            }
            return adid.trim();
        }

    }

    /**
     * @return Google Play Service - LimitAdTrackingEnabled
     */
    public static final boolean isLimitAdTrackingEnabled(Context context) {
        GooglePlayServicesClient.GooglePlayServicesInfo googlePlayServicesInfo = null;
        try {
            googlePlayServicesInfo = GooglePlayServicesClient.getGooglePlayServicesInfo(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (null == googlePlayServicesInfo) {
            return false;
        }
        // True only when the client reports tracking as explicitly disabled; a failed lookup,
        // missing info or a null tracking flag all give false, because Boolean.FALSE.equals
        // accepts null.
        return Boolean.FALSE.equals(googlePlayServicesInfo.isTrackingEnabled());
    }

    /**
     * Note:
     * getSerialNumber and getDeviceId require permission "READ_PHONE_STATE"
     *
     * @return SerialNumber
     */
    public static String getSerialNumber(Context context) {
        // Same guard chain as getDeviceId; the value returned is the SIM card serial from
        // getSimSerialNumber, not a hardware serial.
        if (null == context) {
            return null;
        }
        if (PackageManager.PERMISSION_GRANTED
                != context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            return null;
        } else {
            if (Build.VERSION.SDK_INT >= 29) {
                return null;
            } else {
                try {
                    return telephonyManager.getSimSerialNumber();
                } catch (SecurityException e) {
                    return null;
                }
            }
        }
    }

    /**
     * @return Carrier
     */
    public static final String getDeviceCarrier(Context context) {
        if (null == context) {
            return null;
        }
        // Unlike the identifier getters, this one has no SDK level cutoff: after the permission
        // check it returns the operator name of the registered network.
        if (PackageManager.PERMISSION_GRANTED
                != context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            return null;
        } else {
            return telephonyManager.getNetworkOperatorName();
        }
    }

    /**
     * @return MacAddress, null for failure
     */

    public static final String getMacAddress(Context context) {
        // wlan0
        String mac = loadAddress("wlan0");
        // Raw file content keeps its line break, so every source is trimmed, for example
        // "aa:bb:cc:dd:ee:ff\n" becomes "aa:bb:cc:dd:ee:ff"; wlan0 is tried first, then eth0.
        if (mac != null) {
            return mac.trim();
        }

        // eth0
        mac = loadAddress("eth0");
        if (mac != null) {
            return mac.trim();
        }

        // The context is needed only for the WifiManager fallback, so the two sysfs reads above
        // still work without one.
        if (null == context) {
            return null;
        }

        // WifiManager
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null == wifiManager) {
            return null;
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null == wifiInfo) {
                return null;
            } else {
                // Whatever string WifiInfo reports is passed through after trimming; its format is
                // not checked.
                mac = wifiInfo.getMacAddress();
                if (null == mac) {
                    return null;
                } else {
                    return mac.trim();
                }
            }
        }
    }

    /**
     * Reads the whole /sys/class/net/<iface>/address file through a 1 KB buffer and returns it
     * untrimmed; a missing file raises FileNotFoundException, an IOException subtype, so it yields
     * null like any other read error.
     */
    private static final String loadAddress(String iface) {
        BufferedReader bufferedReader = null;
        try {
            String filename = "/sys/class/net/" + iface + "/address";
            StringBuilder stringBuilder = new StringBuilder(1000);
            bufferedReader = new BufferedReader(new FileReader(filename), 1024);
            char[] chars = new char[1024];
            int numRead = 0;
            while ((numRead = bufferedReader.read(chars)) != -1) {
                String readData = String.valueOf(chars, 0, numRead);
                stringBuilder.append(readData);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            return null;
        } finally {
            // Closing in finally releases the file whether the read returned or failed; an error
            // on close is only printed.
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * @return NetworkType
     */
    public static final String getNetworkType(Context context) {
        // Returns the type label of the active network, for example "WIFI" or "MOBILE", or null
        // when no network is active or the context is null.
        final NetworkInfo networkInfo = getNetworkInfo(context);
        if (null == networkInfo) {
            return null;
        } else {
            return networkInfo.getTypeName();
        }
    }

    /**
     * @return NetworkInfo
     */
    public static final NetworkInfo getNetworkInfo(Context context) {
        if (null == context) {
            return null;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which
            // getNetworkType turns into a null type.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo;
        }
    }

    /**
     * @return IMSI
     */
    public static String getIMSI(Context context) {
        // Same guard chain as getDeviceId, returning the subscriber id of the SIM.
        if (null == context) {
            return null;
        }

        if (PackageManager.PERMISSION_GRANTED
                != context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            return null;
        } else {
            if (Build.VERSION.SDK_INT >= 29) {
                return null;
            } else {
                try {
                    return tm.getSubscriberId();
                } catch (SecurityException e) {
                    return null;
                }
            }
        }
    }

    /**
     * @return DeviceType: phone/ tablet
     */
    public static final String getDeviceType(Context context) {
        if (null == context) {
            return null;
        }

        // Masking screenLayout keeps only the size bits; small and normal map to "phone", large
        // and xlarge map to "tablet", and an undefined size falls to the default branch and
        // returns null.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "phone";

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "tablet";

            default:
                break;
        }

        return null;
    }

    /**
     * @return DeviceBrand
     */
    public static final String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * @return DeviceModel
     */
    public static final String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * @return Local
     */
    public static final Locale getLocal(Context context) {
        if (null == context) {
            return null;
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * @return LocaleLanguage
     */
    public static final String getLocalLanguage(Context context) {
        final Locale locale = getLocal(context);
        if (null == locale) {
            return null;
        } else {
            // getLanguage gives only the lowercase language code, such as "en" for an English
            // locale with any region.
            return locale.getLanguage();
        }
    }

    /**
     * @return OSVersion
     */
    public static final String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return TimezoneName
     */
    public static final String getTimezoneName() {
        final TimeZone timeZone = TimeZone.getDefault();
        if (null == timeZone) {
            return null;
        } else {
            // getDisplayName gives the long standard-time name in the default locale, not the zone
            // ID.
            return timeZone.getDisplayName();
        }
    }

    /**
     * @return CPUModel
     */
    public static final String getCPUModel() {
        // Scans /proc/cpuinfo line by line and returns the text captured after the colon on the
        // first line that matches any of the three patterns, so the order of lines in the file
        // decides which one wins.
        final String fileName = "/proc/cpuinfo";
        final File file = new File(fileName);
        if (file.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    Pattern pattern = null;
                    Matcher matcher = null;

                    // Character classes make the keyword case-insensitive; for example
                    // "Hardware\t: XYZ" matches, \s* absorbs the tab and the space, and the method
                    // returns "XYZ".
                    pattern = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)");
                    matcher = pattern.matcher(line);
                    if (matcher.matches()) {
                        return matcher.group(1);
                    }

                    // The keyword needs exactly one whitespace character between model and name.
                    pattern = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)");
                    matcher = pattern.matcher(line);
                    if (matcher.matches()) {
                        return matcher.group(1);
                    }

                    // Unlike the other two patterns, this one is case-sensitive and only matches a
                    // capitalised "Processor".
                    pattern = Pattern.compile("Processor\\s*:\\s*(.*)");
                    matcher = pattern.matcher(line);
                    if (matcher.matches()) {
                        return matcher.group(1);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Null when the file is absent, cannot be read, or has no matching line.
        return null;
    }

    /**
     * @return TotalMemorySize in KB, 0 for failure
     */
    public static final long getTotalMemorySize() {
        final String fileName = "/proc/meminfo";
        final File file = new File(fileName);
        if (file.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // The lazy group plus \s*kB on a full-line match isolates the number, so
                    // "MemTotal:        3915476 kB" yields "3915476", parsed to 3915476; a
                    // non-numeric capture throws NumberFormatException and the method falls
                    // through to 0.
                    final Pattern pattern = Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]");
                    final Matcher matcher = pattern.matcher(line);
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
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 0 marks failure: a missing file, a read error, an unparsable number or no MemTotal line.
        return 0;
    }

    /**
     * 0 for a null context or when the package manager cannot find this app's own package;
     * otherwise the versionCode field of its PackageInfo.
     */
    public static final int getVersionCode(Context context) {
        if (null == context) {
            return 0;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo == null) {
                    return 0;
                } else {
                    return packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same lookup as getVersionCode, yielding the versionName string, or null on the same failures
     * or when the manifest sets no version name.
     */
    public static final String getVersionName(Context context) {
        if (null == context) {
            return null;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo == null) {
                    return null;
                } else {
                    return packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
