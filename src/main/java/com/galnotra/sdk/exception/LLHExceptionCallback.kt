/*
 * Single-method callback that receives an exception's level, plus a nullable module name and
 * content.
 */
package com.galnotra.sdk.exception

/**
 * 达到注册级别的异常上报时的通知
 */
fun interface LLHExceptionCallback {
    fun onNotify(level: LLHOfflineLogExceptionLevel, module: String?, content: String?)
}
