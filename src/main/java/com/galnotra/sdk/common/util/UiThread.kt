/*
 * Compares the current thread with the main looper's thread. Tasks from other threads go through
 * one shared main-looper Handler and run in posting order.
 */
package com.galnotra.sdk.common.util

import android.os.Handler
import android.os.Looper

private val uiHandler: Handler = Handler(Looper.getMainLooper())

val isCurrentUiThread: Boolean
    get() = Looper.getMainLooper().thread == Thread.currentThread()

/**
 * 在UI线程执行[task]：当前已在UI线程时直接执行，否则投递到主线程执行。
 *
 * @param task 任务
 */
fun runOnUiThread(task: Runnable) {
    when {
        isCurrentUiThread -> task.run()
        else -> uiHandler.post(task)
    }
}
