/*
 * Contract for a lifecycle listener. It names the states it wants and an optional priority, and it
 * receives the old state, the new state and extra data.
 */
package com.galnotra.sdk.lifecycle

/**
 * SDK 生命周期拦截器：状态切换到 [observeStates] 中的某个状态时收到回调。
 * 优先级高的拦截器先收到回调。
 */
interface SDKLifecycleInterceptor {

    companion object {
        const val Priority_High = 100
        const val Priority_Normal = 0
        const val Priority_Low = -100
    }

    /**
     * 关心的状态
     */
    val observeStates: Array<SDKLifecycle.State>

    /**
     * Defaults to 0; larger values are called earlier.
     */
    val priority: Int
        get() = Priority_Normal

    fun onStateChanged(data: StateChangeData, sdkLifecycle: SDKLifecycle)

    /**
     * @param extra 设置状态时附带的数据，例如 init 时的 isWithoutUI、Configured 时的配置
     */
    class StateChangeData(
        val oldState: SDKLifecycle.State,
        val newState: SDKLifecycle.State,
        val extra: Any?
    )
}
