/*
 * setDebug sets both switches together. Every output method asks loggable first, which needs debug
 * on and the call's level priority to be at least that of the set level. Debug starts off, so
 * nothing reaches logcat until setDebug(true, ...) runs.
 */
package com.galnotra.sdk.base.log;

import android.util.Log;

import com.galnotra.sdk.common.constant.LLHLogLevel;

/**
 * 控制台日志：仅在 debug 打开时输出到 logcat，低于所设级别的日志不输出
 */
public final class Console {

    /**
     * Volatile, so a change made on one thread is seen by the threads that log.
     */
    private static volatile boolean sDebug = false;
    private static volatile LLHLogLevel sLevel = LLHLogLevel.VERBOSE;

    private Console() {
    }

    public static void setDebug(boolean debug, LLHLogLevel level) {
        sDebug = debug;
        // A null level falls back to VERBOSE, the start value.
        sLevel = level == null ? LLHLogLevel.VERBOSE : level;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    private static boolean loggable(LLHLogLevel level) {
        // The two volatile fields are read separately, so a setDebug racing with a log call may
        // pair the new switch with the old level for that one call.
        return sDebug && level.priority >= sLevel.priority;
    }

    public static void v(String tag, String msg) {
        if (loggable(LLHLogLevel.VERBOSE)) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (loggable(LLHLogLevel.DEBUG)) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (loggable(LLHLogLevel.DEBUG)) Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (loggable(LLHLogLevel.INFO)) Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (loggable(LLHLogLevel.INFO)) Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (loggable(LLHLogLevel.WARN)) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (loggable(LLHLogLevel.WARN)) Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (loggable(LLHLogLevel.ERROR)) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (loggable(LLHLogLevel.ERROR)) Log.e(tag, msg, tr);
    }
}
