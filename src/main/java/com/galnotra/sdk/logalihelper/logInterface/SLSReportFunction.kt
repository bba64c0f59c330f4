package com.galnotra.sdk.logalihelper.logInterface

/**
 * 一次 SLS 上报动作
 */
fun interface SLSReportFunction {
    fun invoke()
}
