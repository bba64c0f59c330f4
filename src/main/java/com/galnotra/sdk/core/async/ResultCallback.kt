/*
 * Defines the single-method result callback and two shortcuts that wrap data or an error into a
 * CallResult. @file:JvmName fixes ResultCallbackKt as the Java class that holds the extension
 * functions.
 */
@file:JvmName("ResultCallbackKt")

package com.galnotra.sdk.core.async

/**
 * 结果回调
 */
fun interface ResultCallback<in T, in E> {

    fun onComplete(result: CallResult<T, E>)

}

/**
 * 回调成功
 */
fun <T, E> ResultCallback<T, E>.callSuccess(data: T) {
    onComplete(CallResult.Success(data))
}

/**
 * 回调失败，没有额外数据
 */
fun <T> ResultCallback<T, Unit>.callError(errCode: Int, errMsg: String) {
    // Only for callbacks whose extra type is Unit; other callbacks must build CallResult.Error
    // with their own extra.
    onComplete(CallResult.Error(errCode, errMsg, Unit))
}
