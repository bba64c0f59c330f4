/*
 * Single-method callback, so Kotlin callers can pass a lambda.
 */
package com.galnotra.sdk.base.strategy.minipro

/**
 * 小程序返回结果：错误码（0 成功）与小程序带回的数据
 */
fun interface MiniProgramCallback {
    fun onResult(errCode: Int, extraData: String?)
}
