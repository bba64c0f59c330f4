/*
 * Defines a cancellable handle and three implementations: one that does nothing, one that runs a
 * cancel action at most once, and one whose held value is cleared on cancel.
 */
package com.galnotra.sdk.core.async

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 异步调用的句柄，可取消
 */
interface Task {

    fun cancel()

}

/**
 * 无需取消的任务
 */
object EmptyTask : Task {

    override fun cancel() {
    }

}

/**
 * 取消时执行 [onCancel]，重复取消只执行一次
 */
fun cancellableTask(onCancel: () -> Unit): Task {
    val cancelled = AtomicBoolean()
    return object : Task {
        override fun cancel() {
            // compareAndSet lets only the first of several concurrent cancel calls run onCancel.
            if (cancelled.compareAndSet(false, true)) {
                onCancel()
            }
        }
    }
}

/**
 * 持有一个值（通常是回调）的任务，取消后值被清空，之后的结果不再送达
 */
class ValueHolderTask<T>(value: T?) : Task {

    @Volatile
    var value: T? = value
        private set

    override fun cancel() {
        value = null
    }

}
