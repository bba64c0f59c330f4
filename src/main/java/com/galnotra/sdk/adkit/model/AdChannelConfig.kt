package com.galnotra.sdk.adkit.model

import com.google.gson.annotations.SerializedName

/**
 * 服务器下发的单个广告渠道配置：是否上报、是否只上报白名单中的事件
 */
data class AdChannelConfig(
    @SerializedName("enable_report")
    val enableReport: Boolean = true,
    @SerializedName("enable_whitelist")
    val enableWhitelist: Boolean = false,
    @SerializedName("white_list")
    val whiteList: List<String>? = null
)
