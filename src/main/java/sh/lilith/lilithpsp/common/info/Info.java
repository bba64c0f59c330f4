/*
 * Static helpers that read device, network, locale, hardware and app-version facts from Android
 * system services, files under /sys and /proc, and the package manager. The methods share no
 * state, except that getGoogleAdId keeps the advertising id in a private SharedPreferences file
 * named after the package and fills it once through getGoogleAdIdInstantly. Many methods return
 * null, 0, false or an empty string instead of throwing when the context is null, a permission is
 * missing, a service is absent or a file cannot be read. getMacAddress tries the sysfs files for
 * wlan0 and then eth0 before it falls back to WifiManager.
 */
package sh.lilith.lilithpsp.common.info;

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
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Info {
    /**
     * Returns null for a null context, when this process lacks READ_PHONE_STATE, or when no
     * telephony service exists; otherwise it returns the TelephonyManager device id.
     */
    public static final String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        // checkPermission with this process's own pid and uid tests the grant at runtime, so the
        // TelephonyManager call below runs only when the permission is held.
        if (PackageManager.PERMISSION_GRANTED != context.checkPermission("android.permission.READ_PHONE_STATE",
                android.os.Process.myPid(), android.os.Process.myUid())) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getDeviceId();
    }

    /**
     * Reads ANDROID_ID from secure settings; only a non-null context is required, with no
     * permission check.
     */
    public static final String getAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return aid;
    }

    /**
     * Stores the advertising id under the key google_aid in a private preferences file named after
     * the package plus ".device_info". When the key is absent, Play services is queried
     * synchronously. A null result is not stored, so later calls query again; once a value is
     * stored, it is returned without any further query.
     */
    public static final String getGoogleAdId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".device_info", Context.MODE_PRIVATE);
        String aid = null;
        if (sharedPreferences.contains("google_aid")) {
            aid = sharedPreferences.getString("google_aid", null);
        } else {
            aid = getGoogleAdIdInstantly(context);
            if (aid != null) {
                sharedPreferences.edit().putString("google_aid", aid).apply();
            }
        }
        if (aid == null) return null;
        return aid.trim();
    }

    /**
     * Queries GooglePlayServicesClient directly, with no cache; any exception is printed and
     * yields null, and a non-null id is trimmed.
     */
    public static final String getGoogleAdIdInstantly(Context context) {
        String aid = null;
        GooglePlayServicesClient.GooglePlayServicesInfo info = null;

        try {
            info = GooglePlayServicesClient.getGooglePlayServicesInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null) aid = info.getGpsAdid();
        if (aid == null) return null;
        return aid.trim();
    }

    public static final boolean isLimitAdTrackingEnabled(Context context) {
        GooglePlayServicesClient.GooglePlayServicesInfo info = null;

        try {
            info = GooglePlayServicesClient.getGooglePlayServicesInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Boolean.FALSE.equals makes a null tracking flag count as not limited, so only an
        // explicit false from isTrackingEnabled returns true.
        if (info != null) return Boolean.FALSE.equals(info.isTrackingEnabled());
        return false;
    }

    /**
     * Has the same guards as getDeviceId, but returns the SIM serial number rather than the device
     * id.
     */
    public static final String getSerialNumber(Context context) {
        if (context == null) {
            return null;
        }
        if (PackageManager.PERMISSION_GRANTED != context.checkPermission("android.permission.READ_PHONE_STATE",
                android.os.Process.myPid(), android.os.Process.myUid())) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * Has the same permission and service guards, and returns the network operator name.
     */
    public static final String getDeviceCarrier(Context context) {
        if (context == null) {
            return null;
        }
        if (PackageManager.PERMISSION_GRANTED != context.checkPermission("android.permission.READ_PHONE_STATE",
                android.os.Process.myPid(), android.os.Process.myUid())) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Neither sysfs read needs the context, so a null context can still yield an address read from
     * a file. Each result is trimmed to drop surrounding whitespace, such as a line ending kept by
     * the raw file read.
     */
    public static final String getMacAddress(Context context) {
        String wlan0f = "wlan0";
        String address = null;
        if ((address = loadAddress(wlan0f)) != null) return address.trim();
        String eth0f = "eth0";
        if ((address = loadAddress(eth0f)) != null) return address.trim();
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            address = wifiInfo.getMacAddress();
            if (address != null) {
                return address.trim();
            }
        }
        return null;
    }

    /**
     * Reads the whole /sys/class/net/<name>/address file in 1024-char chunks, unchanged. A missing
     * file or a read error returns null without logging, and the reader is closed in finally
     * either way. An empty file yields an empty string, not null, and getMacAddress takes that as
     * found.
     */
    private static final String loadAddress(String filename) {
        BufferedReader br = null;
        try {
            String sysaddr = "/sys/class/net/" + filename + "/address";
            StringBuilder sb = new StringBuilder(1000);
            br = new BufferedReader(new FileReader(sysaddr), 1024);
            char[] buffer = new char[1024];
            int len = 0;
            while ((len = br.read(buffer)) != -1) {
                sb.append(String.valueOf(buffer, 0, len));
            }
            return sb.toString();
        } catch (FileNotFoundException e) {

        } catch (IOException ioe) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {

                    ioe.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the active network's type name. It returns an empty string, not null, when there is
     * no active network, when the context is null or when the lookup throws.
     */
    public static final String getNetworkType(Context context) {
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            if (networkInfo != null) {
                return networkInfo.getTypeName();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null for a null context or when ConnectivityManager reports no active network.
     */
    public static final NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Uses the same permission gate as getDeviceId, but returns the subscriber id.
     */
    public static final String getIMSI(Context mContext) {
        if (mContext == null) {
            return null;
        }
        if (PackageManager.PERMISSION_GRANTED != mContext.checkPermission("android.permission.READ_PHONE_STATE",
                android.os.Process.myPid(), android.os.Process.myUid())) {
            return null;
        }
        TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = mTelephonyMgr.getSubscriberId();

        return imsi;
    }

    /**
     * Masks screenLayout down to its size bits. Small and normal sizes give "phone", while the
     * large size and a size value of 4 give "tablet". Any other value gives null.
     */
    public static final String getDeviceType(Context context) {
        if (context == null) {
            return null;
        }
        int screenSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "phone";

            default:
                break;
        }
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case 4:
                return "tablet";

            default:
                break;
        }
        return null;
    }

    public static final String getDeviceBrand() {
        return Build.BRAND;
    }

    public static final String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Reads the deprecated Configuration.locale field of the current resources; a null context
     * gives null.
     */
    public static final Locale getLocal(Context context) {
        if (context == null) {
            return null;
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Returns the language code of that locale, or null when getLocal gives null.
     */
    public static final String getLocalLanguage(Context context) {
        Locale local = getLocal(context);
        if (local == null) {
            return null;
        }
        return local.getLanguage();
    }

    public static final String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the long display name of the default time zone in the default locale, not its ID.
     */
    public static final String getTimezoneName() {
        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            return tz.getDisplayName();
        }
        return null;
    }

    /**
     * Scans /proc/cpuinfo line by line and returns the text after the colon on the first line that
     * matches "Hardware", "model name" (both case-insensitive) or "Processor" (case-sensitive).
     * For example, "Hardware\t: ABC" returns "ABC". The text after the colon is not trimmed. A
     * missing or unreadable file, or no match, gives null.
     */
    public static final String getCPUModel() {
        File dir = new File("/proc/cpuinfo");
        if (dir.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(dir));
                for (String line = null; (line = reader.readLine()) != null; ) {
                    Matcher mt = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)").matcher(line);
                    // On a single line the Hardware pattern is tried first. Because the whole loop
                    // stops at the earliest matching line, file order decides between a
                    // "Processor" line and a later "Hardware" line.
                    if (mt.matches()) {
                        return mt.group(1);
                    } else if ((mt = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)").matcher(line)).matches()) {
                        return mt.group(1);
                    } else if ((mt = Pattern.compile("Processor\\s*:\\s*(.*)").matcher(line)).matches()) {
                        return mt.group(1);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the MemTotal figure from /proc/meminfo in kilobytes, as written there. For example,
     * "MemTotal:   3823456 kB" gives 3823456. Returns 0 if the line is absent, the file is
     * unreadable or the number fails to parse.
     */
    public static final long getTotalMemorySize() {
        File dir = new File("/proc/meminfo");
        if (dir.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(dir));
                for (String line = null; (line = reader.readLine()) != null; ) {
                    // matches() requires the whole line to end in kB, and the lazy group with \s*
                    // keeps the padding out of the number.
                    Matcher mt = Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]").matcher(line);
                    if (mt.matches()) {
                        return Long.parseLong(mt.group(1));
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {

                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns 0 when the context is null or the package's own info cannot be found.
     */
    public static final int getVersionCode(Context context) {
        int versionCode = 0;
        if (context == null) {
            return versionCode;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null when the context is null or the package's own info cannot be found.
     */
    public static final String getVersionName(Context context) {
        String versionName = null;
        if (context == null) {
            return versionName;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
