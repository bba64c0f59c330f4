/*
 * Two helpers that reduce any failure to an empty string: one runs a program and returns its
 * trimmed standard output, the other reads a system property by reflection.
 */
package com.galnotra.sdk.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 执行 shell 命令 / 读取系统属性
 */
public final class CommandUtils {

    private CommandUtils() {
    }

    /**
     * 执行命令并返回标准输出（去掉首尾空白）；失败时返回 ""
     */
    public static String execute(String cmd) {
        Process process = null;
        try {
            // exec(String) splits cmd on whitespace and runs it without a shell, so pipes or
            // redirects are passed as plain arguments.
            process = Runtime.getRuntime().exec(cmd);
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The newline goes only between lines, so "a" then "b" joins as "a\nb".
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(line);
                }
            }
            // Output is drained before waitFor, so the process cannot stall on a full pipe while
            // this waits.
            process.waitFor();
            return sb.toString().trim();
        } catch (Exception e) {
            return "";
        } finally {
            if (process != null) {
                // Runs on every path, stopping the process even when reading or waiting throws.
                process.destroy();
            }
        }
    }

    /**
     * 系统属性（android.os.SystemProperties.get）；取不到时返回 ""
     */
    public static String getProperty(String name) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // invoke(null, name) calls the static get(String), which the public Android SDK does
            // not expose.
            Object value = clazz.getMethod("get", String.class).invoke(null, name);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
