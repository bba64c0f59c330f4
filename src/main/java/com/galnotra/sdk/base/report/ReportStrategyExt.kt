package com.galnotra.sdk.base.report

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.ReportUtil

/**
 * Whether this channel reports eventName: the report config gives it a name for this channel
 * (adjust also needs the event token).
 */
fun BaseReportStrategy.needReport(eventName: String): Boolean {
    val realName = ReportUtil.getRealName(SDKConfig.configParams, eventName, reportType)
    if (realName.first.isEmpty()) {
        return false
    }
    return reportType != "adjust" || realName.second.isNotBlank()
}

/**
 * This channel when it reports eventName, else null.
 */
fun BaseReportStrategy.nullIfNotInWhite(eventName: String): BaseReportStrategy? =
    if (needReport(eventName)) this else null
