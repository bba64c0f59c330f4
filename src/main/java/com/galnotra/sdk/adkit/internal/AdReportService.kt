/*
 * Entry point for sending one ad event to the channels.
 */
package com.galnotra.sdk.adkit.internal

import com.galnotra.sdk.adkit.AdBaseEvent

/**
 * 把游戏事件上报给各广告渠道（广告工具包初始化后注册）
 */
interface AdReportService {
    fun sendDAPEvent(event: AdBaseEvent)
}
