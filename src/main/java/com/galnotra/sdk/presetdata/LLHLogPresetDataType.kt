/*
 * Keys for PresetDataManager; PAY is the one the payment module writes.
 */
package com.galnotra.sdk.presetdata

/**
 * 游戏预置的请求参数分类：账号、支付、归因（DAP）、SLS 日志的标签与公共字段
 */
enum class LLHLogPresetDataType {
    ACCOUNT,
    PAY,
    DAP,
    SLS_TAG,
    SLS_COMMON,
}
