/*
 * Fun interface, so a lambda can receive the result.
 */
package com.galnotra.sdk.achievement

/**
 * 打开成就界面的结果
 */
fun interface AchievementUICallback {
    fun onResult(result: Boolean, errCode: Int, errMsg: String?)
}
