/*
 * Callers get an instance through LogReporterFactory.getInstance. The methods differ by how
 * content arrives: free text with an int level, a parameter map, a message with a string level and
 * tag, separate common and log maps with a Context, or a log type with a content map.
 */
package com.galnotra.sdk.base.log;

import android.content.Context;

import java.util.HashMap;

/**
 * 日志上报接口（实现：base.report.ali.AliLogReporter）
 */
public interface LogReporter {

    void uploadLogWithCustomContent(String eventName, String eventModuleName, String customContent, int logLevel, boolean toErrorLogStore);

    void uploadLogWithParams(String eventName, String eventModuleName, HashMap<String, String> logParameters, boolean toErrorLogStore);

    void uploadLogWithRootParams(String eventName, String eventModuleName, HashMap<String, String> logParameters, boolean toErrorLogStore);

    void uploadLogWithRootNewFormat(String message, String logLevel, String tag, HashMap<String, String> logParameters);

    void uploadLogWithoutCommonParams(Context context, String eventName, String eventModuleName, HashMap<String, String> commonParams, HashMap<String, String> logParameters);

    void uploadLogSDKInternal(String logType, HashMap<String, String> content);
}
