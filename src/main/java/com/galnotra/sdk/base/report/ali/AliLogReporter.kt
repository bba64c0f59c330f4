/*
 * Implements LogReporter by passing each upload call to the AliLogTrackInteriorManager singleton,
 * which is fetched with getInstance() on every call. Each method wraps its call in try/catch, so
 * any Exception thrown there is printed and swallowed and never reaches the caller. The class has
 * no instance fields.
 */
package com.galnotra.sdk.base.report.ali

import android.content.Context

import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager

class AliLogReporter : LogReporter {

    companion object {
        private const val TAG = "AliLogReporter"
    }

    override fun uploadLogWithCustomContent(eventName: String, eventModuleName: String, customContent: String, logLevel: Int, toErrorLogStore: Boolean) {
        // When toErrorLogStore is true, nothing is sent and the method returns quietly. Only the
        // false branch reaches the manager, so the flag passed on below is always false.
        if (toErrorLogStore) {
            // uploads to the error log store are skipped
        } else {
            try {
                AliLogTrackInteriorManager.getInstance()
                    .uploadLogWithCustomContent(
                        eventName,
                        eventModuleName,
                        customContent,
                        logLevel,
                        toErrorLogStore
                    )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    override fun uploadLogWithParams(eventName: String, eventModuleName: String, logParameters: HashMap<String, String>, toErrorLogStore: Boolean) {
        try {
            // Unlike the custom-content path, this one sends even when toErrorLogStore is true. It
            // also passes a fixed 0 in the position where that path passes the caller's logLevel.
            AliLogTrackInteriorManager.getInstance().uploadLogWithParameters(eventName, eventModuleName, logParameters, 0, toErrorLogStore)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun uploadLogWithRootParams(eventName: String, eventModuleName: String, logParameters: HashMap<String, String>, toErrorLogStore: Boolean) {
        try {
            AliLogTrackInteriorManager.getInstance().uploadLogWithRootParams(eventName, eventModuleName, logParameters, toErrorLogStore)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun uploadLogWithRootNewFormat(message: String, logLevel: String, tag: String, logParameters: HashMap<String, String>) {
        try {
            // Goes to uploadErrorNewLog, which takes no toErrorLogStore flag. Here logLevel is a
            // String, not an Int.
            AliLogTrackInteriorManager.getInstance().uploadErrorNewLog(message, logLevel, tag, logParameters)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun uploadLogWithoutCommonParams(context: Context, eventName: String, eventModuleName: String, commonParams: HashMap<String, String>, logParameters: HashMap<String, String>) {
        try {
            // commonParams and logParameters are handed over as two separate maps.
            AliLogTrackInteriorManager.getInstance().uploadLogWithoutCommonParams(context, eventName, eventModuleName, commonParams, logParameters)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun uploadLogSDKInternal(logType: String, content: HashMap<String, String>) {
        try {
            AliLogTrackInteriorManager.getInstance().uploadLogSDKInternal(logType, content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
