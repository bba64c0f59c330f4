package com.galnotra.sdk.base.strategy.minipro

/**
 * 拉起微信小程序的请求：小程序原始 ID、页面路径、透传状态
 */
data class MiniProReq(
    val appId: String?,
    val path: String?,
    val state: String?,
)
