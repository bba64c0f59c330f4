/*
 * Holds keyed actions until markReady, then runs them once in queue order on the marking thread.
 * After that, runOrEnqueue runs each action immediately on the caller's thread. One lock guards
 * the map and the ready flag, while actions run outside it and their exceptions are logged, not
 * thrown.
 */
package com.galnotra.sdk.llhdiagnosis

import com.galnotra.sdk.common.util.LLog

/**
 * 在 Ready 之前暂存诊断 API 调用。
 *
 * 用法：
 * - 业务线程（主线程或并发线程）调用 [runOrEnqueue]：
 *   - Ready 已就绪，立即执行；
 *   - 未就绪，按 key 入队等待，相同 key 后写覆盖前写；超出 [maxPending] 丢弃最老的一条。
 * - 调用 [markReady] 后 flush 全部 pending action。
 * - 调用方可用 [cancel] 移除尚未执行的某个 key。
 */
class PendingActionGate(private val maxPending: Int = DEFAULT_MAX_PENDING) {

    private val lock = Any()
    private val pending = LinkedHashMap<String, Runnable>()

    @Volatile
    var isReady: Boolean = false
        private set

    val pendingCount: Int
        get() = synchronized(lock) { pending.size }

    fun runOrEnqueue(key: String, action: Runnable) {
        val runImmediately = synchronized(lock) {
            if (isReady) {
                true
            } else {
                // Removing first moves a re-queued key to the end, so queuing keys A, B, A runs B
                // and then the newer A.
                pending.remove(key)
                // At the default cap of 16, queuing a seventeenth distinct key evicts the oldest
                // one.
                if (pending.size >= maxPending) {
                    val oldest = pending.keys.first()
                    pending.remove(oldest)
                    LLog.w(TAG, "pending actions exceed $maxPending, drop oldest")
                }
                pending[key] = action
                false
            }
        }
        if (runImmediately) runSafely(action)
    }

    fun cancel(key: String): Boolean = synchronized(lock) {
        pending.remove(key) != null
    }

    fun markReady() {
        val toRun = synchronized(lock) {
            // Flipping the flag under the lock stops any later call from queuing into a map that
            // will never be flushed.
            isReady = true
            val list = ArrayList(pending.values)
            pending.clear()
            list
        }
        toRun.forEach { runSafely(it) }
    }

    private fun runSafely(action: Runnable) {
        try {
            action.run()
        } catch (t: Throwable) {
            LLog.e(TAG, "pending action error", t)
        }
    }

    private companion object {
        const val TAG = "PendingActionGate"
        const val DEFAULT_MAX_PENDING = 16
    }
}
