/*
 * Static helpers for the logging layer. A private SharedPreferences file named after the app
 * package holds an install record; isReportNeeded reads it to decide whether an install report is
 * due, and writeInstallRecord updates it on a background thread. Both methods must use the same
 * file name and keys. Other helpers build per-log sequence ids, turn event maps into JSON, read
 * typed values from the app's resources by name, turn tabs and line breaks into spaces, and format
 * total device memory. The three public config readers all go through one private generic lookup,
 * and getTotalRAM passes its output through replaceChar.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoggerAppUtils {
    /**
     * Matches one real tab, carriage return or line feed character; both text-cleaning methods
     * share it.
     */
    private static Pattern REPLACE_BLANK = Pattern.compile("\\t|\\r|\\n");
    /**
     * Set by isReportNeeded next to each return value, except on the exception path.
     */
    private static boolean isInstallReportNeeded;

   
    /**
     * With no install record, a report is due. With a record, a report is due only when the stored
     * channel differs from the current one. An empty stored channel counts as a change only if the
     * current channel is non-empty, so stored null with current "" gives false, while stored "a"
     * with current "b" gives true. Any exception while reading the preferences yields false.
     */
    public static boolean isReportNeeded(final Context context) {
        if (context == null) {
            isInstallReportNeeded = false;
            return false;
        }

        try {
            // Private preferences file holding the install record
            SharedPreferences preferences = context.getSharedPreferences(String.format(Locale.US,
                    "%s.lilith.loggerali.install", context.getPackageName()),
                    Context.MODE_PRIVATE);

            // The version-code key shows that writeInstallRecord has run at least once; its value
            // is never compared here.
            if (preferences.contains("lilith_loggerali_version_code")) {
                final String oldChannelId = preferences.getString(
                        "lilith_loggerali_channel_id", null);
                final String channelId = ParametersHelper.getInstance().getChannelName();
                if (TextUtils.isEmpty(oldChannelId)) {
                    if (TextUtils.isEmpty(channelId)) {
                        isInstallReportNeeded = false;
                        return false;
                    } else {
                        isInstallReportNeeded = true;
                        return true;
                    }
                }
                // oldChannelId is non-empty at this point, so equals cannot throw, and a null
                // current channel counts as changed.
                isInstallReportNeeded = !oldChannelId.equals(channelId);
                return !oldChannelId.equals(channelId);
            }
            isInstallReportNeeded = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

 
    public static void writeInstallRecord(final Context context) {
        if (context == null) return;

        // The write runs on a new thread so the caller does not block on disk. commit() is
        // synchronous only inside that thread, so a read made right after this call may still see
        // the old record.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final String privateSharePrefName = String.format(Locale.US, "%s.lilith.loggerali.install", context.getPackageName());
                SharedPreferences preferences = context.getSharedPreferences(privateSharePrefName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("lilith_loggerali_version_code", Info.getVersionCode(context));
                final String channelId = ParametersHelper.getInstance().getChannelName();
                // An empty channel is not written, which leaves any earlier stored channel in
                // place for the next isReportNeeded comparison.
                if (!TextUtils.isEmpty(channelId)) {
                    editor.putString("lilith_loggerali_channel_id", channelId);
                }
                editor.commit();
            }
        }).start();
    }
    public static String getUTCTimeStr() {
        return AppUtils.getUTCTimeStr();
    }

    /**
     * Joins nanoTime, the log session id and a random number from 0 to 99999999 with no separators
     * or padding. For example, 123456789, "s1" and 42 give "123456789s142". Returns "" if any part
     * throws.
     */
    public static String getSLSLogSeqId() {
        try {
            long randomValue = (long) (Math.random() * 100000000);
            StringBuffer sbuffer = new StringBuffer();
            sbuffer.append(System.nanoTime())
                    .append(DeviceUtils.getAliLogSessionId())
                    .append(randomValue);
            return sbuffer.toString();
        } catch (Exception exc) {
            exc.printStackTrace();
            return "";
        }
    }

    /**
     * Copies the map and replaces every occurrence of "event_value" in a key with "info" before
     * serialising, so "event_value1" becomes "info1". If two keys end up equal, HashMap iteration
     * order decides which value survives. A null map or a null key throws inside the try and gives
     * "".
     */
    public static String hashMapToJson(HashMap<String, String> eventMap) {
        try {
            HashMap<String, String> info = new HashMap<>();
            for (Map.Entry<String, String> entry : eventMap.entrySet()) {
                String key = entry.getKey();
                if (key.contains("event_value")) {
                    key = key.replace("event_value", "info");
                }
                info.put(key, entry.getValue());
            }
            JSONObject eventJson = new JSONObject(info);
            return eventJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * The result is unboxed to int, so a null default with no matching resource throws
     * NullPointerException to the caller.
     */
    public static final int getIntegerConfigValue(Context context, String key, Integer defaultValue) {
        return getConfigValue(context, key, Integer.class, defaultValue);
    }

    /**
     * Returns "" instead of the default if the generic lookup throws.
     */
    public static final String getConfigValue(Context context, String key, String defaultValue) {
        try {
            return getConfigValue(context, key, String.class, defaultValue);
        } catch (Exception e) {
            // do nothing;
        }

        return "";
    }

    /**
     * A null context returns the default before any lookup; an exception from the lookup yields
     * false, not the default.
     */
    public static final boolean getConfigValue(Context context, String key, Boolean defaultValue) {
        if (context == null)return defaultValue;
        try {
            return getConfigValue(context, key, Boolean.class, defaultValue);
        } catch (Exception e) {
            // do nothing
        }

        return false;
    }

    /**
     * Maps the requested class to an Android resource type: String to "string", Integer or Long to
     * "integer", Boolean to "bool". A null or other class throws IllegalArgumentException. The
     * value is looked up by name in the app's own package, so key "ali_logger_sdk_version_name"
     * with String.class reads the string resource of that name. A missing resource (id 0), a null
     * context, an empty key or NotFoundException all fall back to defaultValue.
     */
    @SuppressWarnings("unchecked")
    private static final <T> T getConfigValue(Context context, String key, Class<T> valueClass, T defaultValue) {
        String xmlDefine = null;
        if (valueClass != null) {
            if (String.class.isAssignableFrom(valueClass)) {
                xmlDefine = "string";
            } else if (Integer.class.isAssignableFrom(valueClass) || Long.class.isAssignableFrom(valueClass)) {
                xmlDefine = "integer";
            } else if (Boolean.class.isAssignableFrom(valueClass)) {
                xmlDefine = "bool";
            }
        }

        if (TextUtils.isEmpty(xmlDefine)) {
            throw new IllegalArgumentException("return type not valid...");
        }

        if (context != null && !TextUtils.isEmpty(key)) {
            Resources resources = context.getResources();
            int keyResId = resources.getIdentifier(key, xmlDefine, context.getPackageName());
            if (keyResId > 0) {
                try {
                    if ("string".equals(xmlDefine)) {
                        return (T) resources.getString(keyResId);
                    } else if ("integer".equals(xmlDefine)) {
                        return (T) Integer.valueOf(resources.getInteger(keyResId));
                    } else if ("bool".equals(xmlDefine)) {
                        return (T) Boolean.valueOf(resources.getBoolean(keyResId));
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

        }

        return defaultValue;
    }

    /**
     * Loads a vendor build class by reflection and calls its static getOsBrand method. Any
     * failure, including the class not existing, leaves the result false.
     */
    public static boolean isHarmonyOS() {
        boolean ret = false;
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            ret = "harmony".equals(osBrand);
        } catch (Throwable e) {/* ignore */}
        return ret;
    }

    /**
     * Trims the input and turns each real tab, CR or LF into a space. It then also replaces the
     * two-character texts backslash-n, backslash-r and backslash-t. Null or empty input is
     * returned unchanged. Spaces that the replacements create at the ends are kept, unlike in
     * replaceChar.
     */
    public static String replaceCharSpaces(String data) {
        String dest = data;
        try {
            if (!TextUtils.isEmpty(data)) {
                dest = data.trim();
                Matcher m = REPLACE_BLANK.matcher(dest);
                if (m.find()) {
                    dest = m.replaceAll(" ");
                }
                dest = dest.replace("\\n", " ").replace("\\r", " ").replace("\\t", " ");
            }
        } catch (Exception ignore) {
        }
        return dest;
    }
    /**
     * Makes the same replacements as replaceCharSpaces but trims again after each step, so a
     * non-empty result has no whitespace at either end; for example " a\tb " gives "a b".
     */
    public static String replaceChar(String data) {
        String dest = data;
        try {
            if (!TextUtils.isEmpty(data)) {
                dest = data.trim();
                Matcher m = REPLACE_BLANK.matcher(dest);
                if (m.find()) {
                    dest = m.replaceAll(" ").trim();
                }
                dest = dest.replace("\\n", " ").replace("\\r", " ").replace("\\t", " ").trim();
            }
        } catch (Exception ignore) {
        }
        return dest;
    }

    /**
     * totalMem is in bytes and is divided by 1024 with integer division, so 4294967296 bytes
     * becomes "4194304kb". A null context or any other failure leaves the empty string.
     */
    public  static String getTotalRAM(Context context) {
        String strRAM = "";
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            strRAM = memoryInfo.totalMem / 1024 + "kb";
        } catch (Exception ignore) {
        }
        return replaceChar(strRAM);
    }
}
