/*
 * Tracks the SDK's current lifecycle state and notifies registered interceptors on each change.
 * Changes go through one shared transaction object, reached in one of two ways. The suspend
 * runTransaction serializes callers on a mutex; the blocking variant takes no lock. Both catch the
 * block's errors. Each change swaps the old and new state under a lock, then calls each
 * interceptor that lists the new state, highest priority first, on the changing thread. A
 * main-thread coroutine scope is exposed for lifecycle-bound work and is replaced on destroy.
 */
package com.galnotra.sdk.lifecycle

import android.util.Log
import com.galnotra.sdk.context.SDKContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList

/**
 * SDK 生命周期：状态只沿 [State] 的顺序推进（Finalizing/None 用于反初始化），
 * 每次切换按优先级通知关心该状态的拦截器。
 */
class SDKLifecycle(val sdkContext: SDKContext) : SDKLifecycleNotifier {

    enum class State {
        None,
        Initializing,
        Initialized,
        Configured,
        AgreementConfirming,
        AgreementConfirmed,
        Finalizing
    }

    /**
     * Copy-on-write lets changeState iterate while interceptors add or remove themselves from
     * inside a callback.
     */
    private val interceptors = CopyOnWriteArrayList<SDKLifecycleInterceptor>()

    // suspend 事务互斥；阻塞事务只在 init/unInit 中使用，不与之互斥，避免在主线程死锁
    private val transactionMutex = Mutex()

    @Volatile
    override var lifecycleState: State = State.None
        private set

    @Volatile
    var lifecycleScope: CoroutineScope = newScope()
        private set

    /**
     * Compares by declaration order. Configured passes a check for Initialized, and Finalizing,
     * being last, passes every check.
     */
    fun stateAtLease(state: State): Boolean = lifecycleState >= state

    fun addLifecycleInterceptor(interceptor: SDKLifecycleInterceptor) {
        // Adding an interceptor that is already registered, by equals, keeps a single entry.
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor)
        }
    }

    fun removeLifecycleInterceptor(interceptor: SDKLifecycleInterceptor) {
        interceptors.remove(interceptor)
    }

    /**
     * 取消协程作用域内所有任务，清空拦截器，状态回到 None
     */
    fun destroy() {
        // Cancelling first stops outstanding jobs. A fresh scope is then installed so later
        // launches still work; cleared interceptors must be added again.
        lifecycleScope.cancel()
        lifecycleScope = newScope()
        interceptors.clear()
        lifecycleState = State.None
    }

    /**
     * 在调用线程上执行事务；block 抛出的异常被记录，返回 null
     */
    fun <T> runTransactionBlocking(block: (SDKLifecycleNotifier.Transaction) -> T): T? {
        return try {
            // Any Throwable is logged and turned into null, which looks the same as a block that
            // returns null.
            block(transaction)
        } catch (e: Throwable) {
            Log.e(TAG, "runTransactionBlocking error, state = $lifecycleState", e)
            null
        }
    }

    override suspend fun <T> runTransaction(block: suspend (SDKLifecycleNotifier.Transaction) -> T): Result<T> {
        // The mutex is held across the whole block, suspensions included, and Mutex is not
        // reentrant. A nested runTransaction from inside block would therefore suspend forever.
        return transactionMutex.withLock {
            try {
                Result.success(block(transaction))
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.e(TAG, "runTransaction error, state = $lifecycleState", e)
                Result.failure(e)
            }
        }
    }

    private val transaction = object : SDKLifecycleNotifier.Transaction {
        override fun checkState(state: State, message: String) {
            // Throws only when the current state's order is lower; an equal or later state passes.
            if (lifecycleState < state) {
                throw IllegalStateException(message)
            }
        }

        override fun setCurrentState(state: State, extra: Any?) {
            changeState(state, extra)
        }

        override suspend fun setCurrentStateAsync(state: State, extra: Any?) {
            // Switching to Main runs interceptors on the main thread, and the caller resumes only
            // after all of them have returned.
            withContext(Dispatchers.Main) {
                changeState(state, extra)
            }
        }
    }

    private fun changeState(newState: State, extra: Any?) {
        val data: SDKLifecycleInterceptor.StateChangeData
        // Reading the old state and writing the new one happen as one step, so concurrent changes
        // never report the same oldState. Notification happens outside the lock.
        synchronized(this) {
            val oldState = lifecycleState
            lifecycleState = newState
            data = SDKLifecycleInterceptor.StateChangeData(oldState, newState, extra)
        }
        Log.d(TAG, "state ${data.oldState} -> $newState")
        // 优先级高的先通知；一个拦截器出错不影响其他拦截器
        interceptors.sortedByDescending { it.priority }
            .filter { it.observeStates.contains(newState) }
            .forEach {
                try {
                    it.onStateChanged(data, this)
                } catch (e: Throwable) {
                    Log.e(TAG, "interceptor ${it.javaClass.name} error on $newState", e)
                }
            }
    }

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings or the scope.
     */
    private fun newScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private companion object {
        const val TAG = "SDKLifecycle"
    }
}
