/*
 * Lifecycle interceptor that logs the two agreement states. Entering confirmation writes a debug
 * line, and completion sends a trace report naming the previous state. At high priority it is
 * notified before normal and low interceptors.
 */
package com.galnotra.sdk.interceptor

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

/**
 * 记录协议确认流程：进入确认中、确认完成
 */
class AgreementInterceptor : SDKLifecycleInterceptor {

    override val observeStates: Array<SDKLifecycle.State>
        get() = arrayOf(SDKLifecycle.State.AgreementConfirming, SDKLifecycle.State.AgreementConfirmed)

    override val priority: Int
        get() = SDKLifecycleInterceptor.Priority_High

    override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
        // Other states are filtered out by observeStates before delivery and are ignored here.
        when (data.newState) {
            SDKLifecycle.State.AgreementConfirming -> LLog.d(TAG, "agreement confirming")
            SDKLifecycle.State.AgreementConfirmed ->
                LLog.reportTraceLog(TAG, "agreement confirmed, from ${data.oldState}")
            else -> Unit
        }
    }

    private companion object {
        const val TAG = "AgreementInterceptor"
    }
}
