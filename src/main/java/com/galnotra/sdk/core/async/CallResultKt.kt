/*
 * Converts between Throwable and CallResult.Error: a GeneralException keeps its code and extra,
 * any other throwable becomes code -1 with a null extra, and a null message becomes an empty
 * string.
 */
@file:JvmName("CallResultKt")

package com.galnotra.sdk.core.async

/**
 * 将异常转换成 [CallResult]
 */
fun Throwable.toCallResult(): CallResult.Error<*> {
    return when (this) {
        is GeneralException -> CallResult.Error(errCode, message ?: "", extra)
        else -> CallResult.Error(-1, message ?: "", null)
    }
}

fun CallResult.Error<*>.toException(): GeneralException {
    return GeneralException(errCode, errMsg, extra)
}

/**
 * 将异常转换成 [CallResult]
 */
fun throwable2CallResult(t: Throwable): CallResult.Error<*> {
    return t.toCallResult()
}
