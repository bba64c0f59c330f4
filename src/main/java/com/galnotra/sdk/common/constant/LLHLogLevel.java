/*
 * Constants run from least to most severe, so ordinal order matches priority order, VERBOSE 2 up
 * to ERROR 6.
 */
package com.galnotra.sdk.common.constant;

import android.util.Log;

/**
 * 日志级别，priority 与 {@link android.util.Log} 相同；低于所设级别的日志不输出
 */
public enum LLHLogLevel {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
    ;

    public final int priority;

    LLHLogLevel(int priority) {
        this.priority = priority;
    }
}
