/*
 * Runs SDK init in order. applyParkConfigRegionOverride adjusts the game's configuration from
 * ParkConfig.json. initParkWayConfigInfo launches a coroutine on the caller's scope that fetches
 * the parkway config, writes it into SDKConfig, then runs the agreement step.
 * initAfterAgreementAgreed completes without-UI mode later. Every path ends in initSuccess or
 * initFail.
 */
package com.galnotra.sdk.base.strategy

import android.app.Activity
import androidx.core.util.Supplier
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.bloc.AgreementBLoC
import com.galnotra.sdk.bloc.AgreementStatusRollBLoC
import com.galnotra.sdk.bloc.ParkWayConfigBLoC
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublisherType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.parkway.GetParkwayConfigException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * SDK 初始化：ParkConfig.json 的参数重载，分流配置（写入 ConfigParmsInfo 与开关 Bundle），
 * 用户协议，最后通知游戏的初始化回调（initSuccess / initFail）。
 * internal：参数里的 BLoC 类型是模块内部的。
 */
internal object InitManager {

    private const val TAG = "InitManager"

    /** 分流配置获取失败且没有更具体的原因 */
    private const val ERR_CONFIG = "30990001"

    /** 用户没有同意协议 */
    private const val ERR_AGREEMENT_DECLINED = "30990002"

    /** 协议步骤出错 */
    private const val ERR_AGREEMENT = "30990003"

    /**
     * ParkConfig.json 中的发行区域与发行商覆盖游戏传入的值（游戏侧的设置已废弃）；
     * envId 只在游戏没有传时取 park_env_id。
     */
    @Suppress("DEPRECATION")
    fun applyParkConfigRegionOverride(configuration: LLHConfiguration) {
        // Without a ParkConfig.json nothing is overridden and the game's values stand.
        if (!SDKConfig.hasParkConfig()) {
            return
        }
        // An empty region keeps the game's area; "vietnam" picks Vietnam, and any other value,
        // even an unknown one, means abroad.
        when (SDKConfig.getParkConfigString("park_game_publish_region")) {
            "" -> Unit
            "vietnam" -> configuration.areaCodeType = AreaCodeType.TYPE_VIETNAM
            else -> configuration.areaCodeType = AreaCodeType.TYPE_ABROAD
        }
        // Any other publisher value leaves the game's publisher unchanged.
        when (SDKConfig.getParkConfigString("park_publisher")) {
            "lilith" -> configuration.publisherType = PublisherType.TYPE_LILITH
            "farlight" -> configuration.publisherType = PublisherType.TYPE_FARLIGHT
        }
        val envId = SDKConfig.getParkConfigString("park_env_id")
        // The config only fills an empty envId. For example, game "" with config "3" gives "3",
        // while a game value of "1" stays "1".
        if (configuration.envId.isEmpty() && envId.isNotEmpty()) {
            configuration.envId = envId
        }
        LLog.d(TAG, "applyParkConfigRegionOverride: area = ${configuration.areaCodeType}, " +
                "publisher = ${configuration.publisherType}, envId = ${configuration.envId}")
    }

    /**
     * ParkConfig.json 的 parkway_env_ids：null 表示没有配置（任何 envId 都可以）
     */
    fun parseConfiguredEnvIds(): List<String>? = SDKConfig.getParkConfigStringList("parkway_env_ids")

    /**
     * 获取分流配置并写入 SDK 配置，再走用户协议。无 UI 模式只查询协议状态，
     * 由游戏处理协议后调用 initAfterAgreementAgreed，因此查询完成即算初始化成功。
     */
    fun initParkWayConfigInfo(
        activity: Activity?,
        scope: CoroutineScope,
        envId: String,
        parkWayConfigBLoC: ParkWayConfigBLoC,
        agreementBLoC: AgreementBLoC,
        callbackSupplier: Supplier<ParkInitCallback?>,
    ) {
        scope.launch {
            LLog.d(TAG, "initParkWayConfigInfo: envId = $envId")
            // The lambda writes the fetched parkway fields, switch bundle and report config into
            // SDKConfig, so later steps see the server's values.
            val configResult = parkWayConfigBLoC.invokeParkWayConfig(activity) { config ->
                val manager = SDKConfigManager()
                manager.initConfigInfo(SDKConfig.configParams, config.parkwayConfig)
                manager.initParkWaySwitch(SDKConfig.writableConfigBundle, config.parkwayConfig)
                manager.initReportJsonInfo(SDKConfig.configParams, config.reportConfig)
            }
            // A GetParkwayConfigException passes on its own error code and any other failure maps
            // to ERR_CONFIG; either way the agreement step is skipped.
            configResult.exceptionOrNull()?.let { e ->
                initFail((e as? GetParkwayConfigException)?.errCode ?: ERR_CONFIG, callbackSupplier)
                return@launch
            }

            val agreementResult = agreementBLoC.invokeAgreement(activity) {
                LLog.d(TAG, "agreement status checked")
            }
            // A null status means the agreement call failed, not that the user declined.
            val status = agreementResult.getOrNull()
            when {
                status == null -> {
                    LLog.e(TAG, "agreement failed: ${agreementResult.exceptionOrNull()}")
                    initFail(ERR_AGREEMENT, callbackSupplier)
                }
                // Without UI the status query alone counts as success even if not accepted,
                // because the game handles the agreement and then calls initAfterAgreementAgreed.
                status.isAccepted || SDKConfig.isWithoutUI -> initSuccess(callbackSupplier)
                else -> initFail(ERR_AGREEMENT_DECLINED, callbackSupplier)
            }
        }
    }

    /**
     * 游戏确认用户已同意协议后调用（无 UI 模式）
     */
    fun initAfterAgreementAgreed(
        scope: CoroutineScope,
        agreementStatusRollBLoC: AgreementStatusRollBLoC,
        callbackSupplier: Supplier<ParkInitCallback?>,
    ) {
        scope.launch {
            // Any failure of this step is reported as ERR_AGREEMENT_DECLINED, not ERR_AGREEMENT.
            val result = agreementStatusRollBLoC.invokeAgreement(null) {}
            if (result.isSuccess) {
                initSuccess(callbackSupplier)
            } else {
                LLog.w(TAG, "initAfterAgreementAgreed: ${result.exceptionOrNull()}")
                initFail(ERR_AGREEMENT_DECLINED, callbackSupplier)
            }
        }
    }
}
