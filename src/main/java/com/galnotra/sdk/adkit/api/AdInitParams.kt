package com.galnotra.sdk.adkit.api

/**
 * 渠道初始化前准备的参数：国内为 DAP 设备信息与 OAID，海外为 Firebase 实例 id 与 Facebook 归因信息
 */
data class AdInitParams(
    val dAppIdInfo: Map<String, String>? = null,
    val oaId: String? = null,
    val facebookAttributionId: String? = null,
    val facebookAttributionInfo: String? = null
)
