/*
 * Wraps a Continuation so that only the first resumeWith reaches the delegate; later calls are
 * dropped and logged with a fresh Throwable that carries the caller's stack. The compare-and-set
 * lets exactly one of several racing threads win.
 */
package com.galnotra.sdk.core.async

import com.galnotra.sdk.common.util.LLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * 只允许恢复一次的Continuation
 */
class ContinuationOnce<T>(private val delegate: Continuation<T>) : Continuation<T> {

    override val context: CoroutineContext
        get() = delegate.context

    private val completed = AtomicBoolean()

    override fun resumeWith(result: Result<T>) {
        if (completed.compareAndSet(false, true)) {
            delegate.resumeWith(result)
        } else {
            LLog.e(
                "ContinuationOnce", "already resumed",
                Throwable()
            )
        }
    }

}
