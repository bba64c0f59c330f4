/*
 * Single entry point for real-name identification. Each call builds a fresh IdentifyImpl and hands
 * it the activity, parameters and callback, so separate attempts never share an instance.
 */
package com.galnotra.sdk.compliance.identify

import android.app.Activity
import com.galnotra.sdk.compliance.identify.impl.IdentifyImpl
import com.galnotra.sdk.compliance.identify.interfaces.IIdentify
import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback

/**
 * 实名认证入口，每次认证使用新的 [IdentifyImpl]
 */
object LLHIdentify : IIdentify {

    override fun identify(activity: Activity, params: IIdentifyParams, callback: IdentifyCallback) {
        IdentifyImpl().identify(activity, params, callback)
    }
}
