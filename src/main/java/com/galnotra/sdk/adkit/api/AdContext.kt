/*
 * Shared state and policy queries handed to every ad channel: a flow of init parameters, the
 * launch Uri, and per-channel checks for closure and event filtering.
 */
package com.galnotra.sdk.adkit.api

import android.net.Uri
import kotlinx.coroutines.flow.StateFlow

/**
 * 广告渠道共享的上下文：初始化参数、启动 Uri、渠道开关与事件过滤
 */
interface AdContext {
    val initParamsFlow: StateFlow<AdInitParams?>

    var launchUri: Uri?

    /**
     * 记录渠道解析出的深度链接（source 为渠道来源），并通知 SDK
     */
    fun setLaunchDeepLink(source: Int, uri: Uri?, attributes: Map<String, String>?, errorMessage: String?)

    fun isReporterClosed(type: String): Boolean

    fun needReport(reportType: String, eventName: String): Boolean
}
