@file:JvmName("ErrCodeExtKt")

package com.galnotra.sdk.common.error

/**
 * 见 [getErrCode]
 */
fun Throwable.getErrCode(): Int = getErrCode(this)
