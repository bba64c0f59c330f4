package com.galnotra.sdk.track.sls

/**
 * 游戏 SLS 上报的字段与事件分组
 */
object SlsReportConstants {

    /**
     * 核心事件：上报时自动注入平台轻度通用参数
     */
    val CORE_TB_EVENTS: Set<String> = setOf(
        "role_create",
        "role_login",
        "role_logout",
        "role_level_up",
        "online",
        "purchase",
    )

    /**
     * SDK 强制字段：平台值覆盖游戏传入值
     */
    val SDK_FORCE_OVERRIDE_FIELDS: List<String> = listOf(
        "version",
        "idfa",
        "os",
        "os_version",
        "app_version",
        "device_model",
        "sdk_version",
        "ad_sdk_version",
        "android_id",
        "google_aid",
        "device_ext",
        "game_id",
        "pkg",
        "log_session_id",
    )

    /**
     * 游戏优先字段：游戏未传时才使用平台值
     */
    val GAME_PRIORITY_FIELDS: List<String> = listOf(
        "open_id",
        "role_id",
        "server_id",
        "event_id",
        "event_time",
    )
}
