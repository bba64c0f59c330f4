package com.galnotra.sdk.compliance

import android.app.Activity
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.abuse.HeartBeatCallback
import com.galnotra.sdk.compliance.abuse.HeartBeatManager
import com.galnotra.sdk.compliance.identify.LLHIdentify
import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback

/**
 * Implements ComplianceService by delegating heartbeat control to HeartBeatManager and
 * identification to LLHIdentify. setHeartBeatCallback registers the callback, then calls onCreate,
 * and only logs a failure. triggerHeartBeat and cancelHeartBeat let exceptions reach the caller.
 */
object ComplianceServiceImpl: ComplianceService {

    private const val TAG = "LLHCompliance"
    override fun setHeartBeatCallback(callback: HeartBeatCallback) {
        try {
            // The callback is registered before onCreate, so it is already in place when onCreate
            // runs.
            HeartBeatManager.setHeartBeatCallback(callback)
            HeartBeatManager.onCreate()
        } catch (e: Exception) {
            LLog.re(TAG, "setHeartBeatCallback: fail $e")
        }

    }

    override fun triggerHeartBeat() {
        //有异常直接抛出，根据情况来处理
        HeartBeatManager.onAbusePreventionStateChanged()
    }

    override fun cancelHeartBeat() {
        //有异常直接抛出，根据情况来处理
        HeartBeatManager.cancelTask()
    }

    override fun identify(
        activity: Activity,
        identify: IIdentifyParams,
        callback: IdentifyCallback
    ) {
        // The params and callback are passed through unchanged; the caller gets the result only
        // through the callback.
        LLHIdentify.identify(activity, identify, callback)
    }
}
