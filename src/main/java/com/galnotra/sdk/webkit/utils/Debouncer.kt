/*
 * Runs actionToBeDebounced on the main thread once per burst of call, intervalMs after the first
 * call of the burst, with the value of the last call made before it runs.
 */
package com.galnotra.sdk.webkit.utils

import android.os.Handler
import android.os.Looper

/**
 * 节流：频繁的 [call] 在每个 [intervalMs] 内只在主线程执行一次 [actionToBeDebounced]，取其间最后一个参数
 */
abstract class Debouncer<T>(private val intervalMs: Long = 200L) {

    private val handler = Handler(Looper.getMainLooper())
    private val lock = Any()
    private var pending = false
    private var latest: T? = null

    abstract fun actionToBeDebounced(param: T)

    fun call(param: T) {
        synchronized(lock) {
            latest = param
            // Only the first call of a burst posts. For example, calls at 0, 50 and 150 ms with a,
            // b and c post once and run c at 200 ms, and a call at 210 ms starts a new burst.
            if (pending) return
            pending = true
        }
        handler.postDelayed({
            val value: T
            synchronized(lock) {
                @Suppress("UNCHECKED_CAST")
                value = latest as T
                pending = false
            }
            // The action runs outside the lock, so calls made while it runs start the next burst.
            actionToBeDebounced(value)
        }, intervalMs)
    }
}
