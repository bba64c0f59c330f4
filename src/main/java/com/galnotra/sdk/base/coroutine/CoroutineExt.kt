/*
 * Resumes a cancellable continuation only while it is still active, then runs the optional
 * callback; a failing resume is logged as a warning instead of thrown.
 */
package com.galnotra.sdk.base.coroutine

import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Coroutine 相关的快捷处理
 */
fun <T> CancellableContinuation<T>.safeResume(result: T, extra: (() -> Unit)? = null) {
    try {
        if (this.isActive) {
            this.resume(result)
            // This runs only after resume returns normally, so a resume that throws also skips the
            // callback.
            extra?.invoke()
        }
    } catch (e: Exception) {
        //重复resume可能会抛异常
        LLog.w("LilithSDK", "safeResume fail", e)
    }
}
