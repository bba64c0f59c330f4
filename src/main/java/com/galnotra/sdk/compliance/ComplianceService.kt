/*
 * Declares the compliance operations: control of the anti-addiction heartbeat and real-name
 * identification. @WithDefault names ComplianceServiceImpl to the service lookup.
 */
package com.galnotra.sdk.compliance

import android.app.Activity
import com.galnotra.sdk.base.spi.WithDefault
import com.galnotra.sdk.compliance.abuse.HeartBeatCallback
import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback

/**
 * 合规服务：防沉迷心跳与实名认证
 */
@WithDefault(ComplianceServiceImpl::class)
interface ComplianceService {

    fun setHeartBeatCallback(callback: HeartBeatCallback)

    fun triggerHeartBeat()

    fun cancelHeartBeat()

    fun identify(activity: Activity, identify: IIdentifyParams, callback: IdentifyCallback)
}
