/*
 * Runs the parkway-config step of SDK initialization inside one lifecycle transaction. It requires
 * the Initialized state, fetches the config pair from ParkwayConfigManager with the SDK
 * configuration and hands it to onConfigLoaded. It then moves the lifecycle to Configured, unless
 * the lifecycle is already there or later. The config pair is the success value, and a failed
 * Result is logged before it is returned.
 */
package com.galnotra.sdk.bloc

import android.app.Activity
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.parkway.ConfigPair
import com.galnotra.sdk.parkway.ParkwayConfigManager

/**
 * 初始化中的分流配置步骤：获取分流配置，交给 onConfigLoaded 写入 SDK 配置后进入 Configured
 *
 * @suppress
 */
internal class ParkWayConfigBLoC(
    private val sdkLifecycle: SDKLifecycle,
    private val configuration: LLHConfiguration
) {

    private val TAG = "ParkWayConfigBLoC"

    /**
     * 失败时返回 [Result.failure]（获取失败为 GetParkwayConfigException），状态不变
     */
    suspend fun invokeParkWayConfig(
        activity: Activity?,
        onConfigLoaded: suspend (ConfigPair<ParkWayInfo, ReportJsonInfo>) -> Unit
    ): Result<ConfigPair<ParkWayInfo, ReportJsonInfo>> {
        return sdkLifecycle.runTransaction { transaction ->
            transaction.checkState(SDKLifecycle.State.Initialized, "SDK not initialized.")
            val config = ParkwayConfigManager.getConfig(configuration)
            LLog.d(TAG, "parkway config loaded: ts=${config.timestamp}, tag=${config.tag}")
            // The callback runs before the state change, so Configured is only set after the
            // caller has applied the config.
            onConfigLoaded(config)
            // A repeated initSDKConfig keeps a later state such as AgreementConfirmed.
            if (sdkLifecycle.lifecycleState < SDKLifecycle.State.Configured) {
                transaction.setCurrentStateAsync(SDKLifecycle.State.Configured, activity)
            }
            config
        }.onFailure { e ->
            LLog.e(TAG, "invokeParkWayConfig fail", e)
        }
    }
}
