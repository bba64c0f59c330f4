/*
 * Static helpers that pass straight through to LoggerAppUtils: one cleans an event name, and the
 * other gives the UTC event time string.
 */
package com.galnotra.sdk.logalihelper;

import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;

/**
 * 日志字段的格式
 */
public class LogUtils {

    /**
     * 事件名去掉不可入库的字符
     */
    public static String formatEventName(String eventName) {
        return LoggerAppUtils.replaceChar(eventName);
    }

    /**
     * 事件时间（UTC）
     */
    public static String getEventTime() {
        return LoggerAppUtils.getUTCTimeStr();
    }
}
