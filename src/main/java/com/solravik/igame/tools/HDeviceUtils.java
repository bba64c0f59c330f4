/*
 * Static device-information helpers: total RAM from /proc/meminfo, the CPU description from
 * /proc/cpuinfo, Build model and OS release, the Android ID through the Platform activity, and a
 * channel ID from a bundled properties asset. Each method returns 0, null or "" on failure instead
 * of throwing, as documented on each method.
 */
package com.solravik.igame.tools;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.solravik.igame.platform.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HDeviceUtils {
    /**
     * Scans /proc/meminfo, ignoring case, for the MemTotal line and returns its number, which is
     * in kB. Example: "MemTotal:  3809144 kB" returns 3809144. It returns 0 if no such line exists
     * or if reading or parsing fails.
     */
    public static long getTotalMemorySize() {
        FileReader fr = null;
        BufferedReader localBufferedReader = null;
        long ret = 0;
        String totalMemStr = null;
        try {
            fr = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(fr);
            do {
                totalMemStr = localBufferedReader.readLine();
                if (totalMemStr == null) return 0;
                Pattern p = Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]");
                Matcher matcher = p.matcher(totalMemStr);
                if (matcher.matches()) {
                    ret = Long.parseLong(matcher.group(1));
                    break;
                }
            } while (true);


            localBufferedReader.close();
        }  catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Returns null until Platform has an activity.
     */
    public final static String getAndroidId() {
        Activity activity = Platform.getInstance().getActivity();
        if (activity == null) {
            return null;
        }
        return Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns null if the file is absent. If opening it fails, readCpuInfo receives null and also
     * returns null.
     */
    public final static String getCPUModel() {
        File cpuInfo = new File("/proc/cpuinfo");
        if (cpuInfo.exists()) {
            FileReader fr = null;
            try {
                fr = new FileReader(cpuInfo);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return readCpuInfo(fr);
        }

        return null;
    }

    public final static String getDeviceModel() {
        return Build.MODEL;
    }

    public final static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns "" when the asset has no channel_id key, and null when the asset cannot be opened or
     * loaded. The stream is closed in every case.
     */
    public final static String getChannelID() {
        InputStream inputStream = null;
        try {
            inputStream = Platform.getInstance().getApplication().getApplicationContext().getAssets().open("channel.properties");
            Properties properties = new Properties();
            properties.load(inputStream);
            return properties.getProperty("channel_id", "");
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first line that matches any of the three patterns wins, so whichever field appears first
     * in the file is returned. "Hardware" and "model name" match in any case; "Processor" must be
     * capitalised exactly. Returns null at end of input or on a read error.
     */
    private final static String readCpuInfo(Reader rd) {
        if (rd == null) return null;

        BufferedReader br = null;
        try {
            br = new BufferedReader(rd);
            do {
                String line = br.readLine();
                if (line == null) return null;

                Pattern p = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)");
                Matcher matcher = p.matcher(line);
                if (matcher.matches()) {
                    return matcher.group(1);
                }

                p = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)");
                matcher = p.matcher(line);
                if (matcher.matches()) {
                    return matcher.group(1);
                }

                p = Pattern.compile("Processor\\s*:\\s*(.*)");
                matcher = p.matcher(line);
                if (matcher.matches()) {
                    return matcher.group(1);
                }
            } while (true);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
