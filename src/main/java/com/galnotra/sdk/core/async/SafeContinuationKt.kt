/*
 * Offers suspendCoroutine with its continuation wrapped in ContinuationOnce, so a second resume is
 * logged and ignored. resumeOnceOnly wraps an existing continuation unless it is already wrapped.
 */
@file:JvmName("SafeContinuationKt")

package com.galnotra.sdk.core.async

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/**
 * 安全的挂起函数
 * @see suspendCoroutine
 */
suspend inline fun <T> suspendCoroutineSafe(crossinline block: (Continuation<T>) -> Unit): T {
    return suspendCoroutine { block(ContinuationOnce(it)) }
}

/**
 * 只允许恢复一次的Continuation
 */
fun <T> Continuation<T>.resumeOnceOnly(): ContinuationOnce<T> {
    return this as? ContinuationOnce<T> ?: ContinuationOnce(this)
}
