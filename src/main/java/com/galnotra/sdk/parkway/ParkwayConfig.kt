/*
 * Converts a pair of raw JSON config strings into typed objects. Gson parses parkwayConfig into
 * ParkWayInfo, and reportConfig is wrapped in ReportJsonInfo, with timestamp and tag carried over
 * unchanged.
 */
package com.galnotra.sdk.parkway

import com.google.gson.Gson
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo

fun ConfigPair<String, String>?.toTyped(): ConfigPair<ParkWayInfo, ReportJsonInfo>? {
    if (this == null) return null
    return try {
        val parkWayInfo =
            Gson().fromJson<ParkWayInfo>(parkwayConfig, ParkWayInfo::class.java)
        val reportJsonInfo = ReportJsonInfo(reportConfig)
        ConfigPair(parkWayInfo, reportJsonInfo, timestamp, tag)
    } catch (t: Throwable) {
        LLog.e("ParkwayConfig", "deserializeRawConfig failed", t)
        null
    }
}
