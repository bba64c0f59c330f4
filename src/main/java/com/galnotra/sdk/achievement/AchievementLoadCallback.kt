/*
 * Callback shape: success flag, error code, message, then the list.
 */
package com.galnotra.sdk.achievement

/**
 * 成就列表加载结果；失败时列表为 null
 */
fun interface AchievementLoadCallback {
    fun onResult(result: Boolean, errCode: Int, errMsg: String?, achievements: List<AchievementInfo>?)
}
