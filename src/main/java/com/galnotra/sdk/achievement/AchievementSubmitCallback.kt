/*
 * Single-method interface, so Kotlin callers can pass a lambda.
 */
package com.galnotra.sdk.achievement

/**
 * 成就进度上报结果
 */
fun interface AchievementSubmitCallback {
    fun onResult(result: Boolean, errCode: Int, errMsg: String?)
}
