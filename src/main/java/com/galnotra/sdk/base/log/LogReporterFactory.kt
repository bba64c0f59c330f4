/*
 * Built on the first getInstance by Kotlin's synchronized lazy, then the same instance is returned
 * on each call.
 */
package com.galnotra.sdk.base.log

import com.galnotra.sdk.base.report.ali.AliLogReporter

/**
 * 日志上报器的唯一实例（阿里云 SLS）
 */
object LogReporterFactory {

    private val reporter: LogReporter by lazy { AliLogReporter() }

    @JvmStatic
    fun getInstance(): LogReporter = reporter
}
