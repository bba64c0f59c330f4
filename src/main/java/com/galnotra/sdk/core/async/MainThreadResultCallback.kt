/*
 * Wraps a ResultCallback so that onComplete always reaches the delegate on the main thread. It
 * runs inline when already on the main thread; otherwise it is posted through one shared
 * main-looper Handler, so a call from a background thread returns before the delegate runs.
 */
package com.galnotra.sdk.core.async

import android.os.Handler
import android.os.Looper

/**
 * [ResultCallback] 的主线程回调
 */
private class MainThreadResultCallback<T, E>(
    val delegate: ResultCallback<T, E>
) : ResultCallback<T, E> {

    companion object {
        val handler = Handler(Looper.getMainLooper())
    }

    override fun onComplete(result: CallResult<T, E>) {
        // 确保外部处理函数运行在主线程
        doOnMainThread {
            delegate.onComplete(result)
        }
    }

    /**
     * 已在主线程时直接执行，否则投递到主线程执行
     */
    private inline fun doOnMainThread(crossinline task: () -> Unit) {
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            task()
        } else {
            handler.post { task() }
        }
    }

}

/**
 * 将 [ResultCallback] 包装成主线程回调
 */
fun <T, E> ResultCallback<T, E>.onMainThread(): ResultCallback<T, E> {
    // A callback that is already wrapped is returned as it is, so repeated calls add no second
    // layer.
    return this as? MainThreadResultCallback<T, E> ?: MainThreadResultCallback(this)
}
