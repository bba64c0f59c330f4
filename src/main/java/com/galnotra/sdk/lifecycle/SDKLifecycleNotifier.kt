/*
 * Read-only view of the lifecycle state plus a transactional API, in which state changes go
 * through the Transaction passed to the block.
 */
package com.galnotra.sdk.lifecycle

/**
 * 可读取状态并在事务中修改状态的生命周期
 */
interface SDKLifecycleNotifier {

    val lifecycleState: SDKLifecycle.State

    /**
     * 在事务中执行 [block]，block 抛出的异常以失败结果返回
     */
    suspend fun <T> runTransaction(block: suspend (Transaction) -> T): Result<T>

    /**
     * Operations offered inside a transaction: guard a minimum state, then move to a new state
     * synchronously or on the main thread.
     */
    interface Transaction {

        /**
         * 当前状态低于 [state] 时抛出 [IllegalStateException]
         */
        fun checkState(state: SDKLifecycle.State, message: String)

        /**
         * 切换状态并同步通知拦截器
         */
        fun setCurrentState(state: SDKLifecycle.State, extra: Any?)

        /**
         * 切换状态，拦截器在主线程收到通知，通知完成后返回
         */
        suspend fun setCurrentStateAsync(state: SDKLifecycle.State, extra: Any? = null)
    }
}
