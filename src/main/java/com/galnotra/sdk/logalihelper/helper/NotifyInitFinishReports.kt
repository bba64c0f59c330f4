/*
 * Runs each function queued in SLSReportStrategy.unReportFuncs in order, logging any exception so
 * the remaining functions still run.
 */
package com.galnotra.sdk.logalihelper.helper

import com.galnotra.sdk.common.util.LLog

/** 上报初始化完成所需上报 */
suspend fun notifyInitFinishReports() {
    for (func in SLSReportStrategy.unReportFuncs) {
        try {
            func.invoke()
        } catch (e: Exception) {
            LLog.e("SLSReportStrategy", "report func error", e)
        }
    }
}
