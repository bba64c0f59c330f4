/*
 * Provides ANDROID_ID, the advertising id and the device's CPU ABI as static lookups. The
 * advertising id comes from GooglePlayServicesClient without trimming, and any failure there
 * becomes null. For the ABI, the single-ABI system property is read first, and the first entry of
 * the ABI list property is used only when that read gives null; both values are trimmed and
 * lowercased.
 */
package com.seltavo.util;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtil {

    /**
     * 获取 ANDROID_ID
     * @param context
     * @return
     */
    public final static String getAndroidId(Context context) {
        // A null context gives null.
        if (context == null) return null;
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取 Google ADID
     * @param context 上下文
     * @return
     */
    public final static String getGoogleAdIdInstantly(final Context context) {
        GooglePlayServicesClient.GooglePlayServicesInfo info = null;
        try {
            // Exceptions, including the main-thread IllegalStateException, are printed and leave
            // info null.
            info = GooglePlayServicesClient.getGooglePlayServicesInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the DeviceInfo variant, the id is returned untrimmed.
        return info != null ? info.getGpsAdid() : null ;
    }

    /**
     * 获取设备ABI
     * @return
     */
    public final static String retrieveDeviceAbi() {
        String cpuAbi = getDeviceAbi();
        // The fallback runs only on null, so a non-null empty property is returned as an empty
        // string.
        if (cpuAbi == null) {
            List<String> cpuAbilist = getDeviceAbiList();
            if (cpuAbilist != null && !cpuAbilist.isEmpty()) {
                cpuAbi = cpuAbilist.get(0);
            }
        }
        return cpuAbi;
    }

    /**
     * 获取设备ABI
     * @return
     */
    public final static String getDeviceAbi() {
        String prop = SystemProperties.read("ro.product.cpu.abi");
        return prop != null ? prop.trim().toLowerCase() : null;
    }

    /**
     * 获取可用的ABI列表
     * @return
     */
    public final static List<String> getDeviceAbiList() {
        String string = SystemProperties.read("ro.product.cpu.abilist");
        if (string != null) {
            // For example, " ARM64-v8a, armeabi-v7a" becomes ["arm64-v8a", "armeabi-v7a"].
            String[] abilist = string.split(",");
            if (abilist != null && abilist.length > 0) {
                List<String> cpuAbilist = new ArrayList<String>();
                for (String ci : abilist) {
                    if (ci != null) cpuAbilist.add(ci.trim().toLowerCase());
                }
                return cpuAbilist;
            }
        }
        return null;
    }
}
