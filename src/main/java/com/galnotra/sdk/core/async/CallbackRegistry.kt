/*
 * Hands out increasing ids for pending callbacks and completes each one at most once. callSuccess,
 * callError and Call.cancel all remove the entry, so whichever runs first wins and the others find
 * nothing.
 */
package com.galnotra.sdk.core.async

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * 按调用id保存回调，结果到达时按id取回；每个回调最多完成一次
 */
class CallbackRegistry<T, E> {

    private val nextCallId = AtomicLong()

    /**
     * A ConcurrentHashMap lets registration, completion and cancellation happen on different
     * threads.
     */
    private val callbacks: MutableMap<Long, ResultCallback<T, E>> = ConcurrentHashMap()

    inner class Call(val callId: Long) : Task {

        override fun cancel() {
            callbacks.remove(callId)
        }

    }

    fun newCall(callback: ResultCallback<T, E>): Call {
        // Ids start at 1 and are never reused within a registry.
        val callId = nextCallId.incrementAndGet()
        callbacks[callId] = callback
        return Call(callId)
    }

    /**
     * 未知、已完成或已取消的id被忽略
     */
    fun callSuccess(callId: Long?, data: T) {
        callId ?: return
        // remove is atomic for each key, so when two threads complete the same id only one gets
        // the callback. onComplete runs on the calling thread.
        callbacks.remove(callId)?.onComplete(CallResult.Success(data))
    }

    fun callError(callId: Long?, errCode: Int, errMsg: String, extra: E) {
        callId ?: return
        callbacks.remove(callId)?.onComplete(CallResult.Error(errCode, errMsg, extra))
    }

}
