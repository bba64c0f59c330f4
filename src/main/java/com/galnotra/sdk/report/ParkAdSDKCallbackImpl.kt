/*
 * Carries calls from the ad module into the SDK: SLS event reports go to the log reporter, debug
 * messages to a toast, and launch-URI updates to the public observable as a command.
 * thirdSLSReport and onLaunchUriUpdated catch any Exception and log it, so a failing upload or
 * notification does not reach the ad module. The bridge service is looked up on every report, so
 * the ad SDK version reported is always the one registered at that moment.
 */
package com.galnotra.sdk.report

import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.util.LLog

/**
 * OS 公共模块中转给广告的SDK接口的实现类
 */
internal class ParkAdSDKCallbackImpl : AdSDKCallback {

    private val TAG = "AdSDKCallback"

    private val logReporter: LogReporter
        get() = LogReporterFactory.getInstance()

    /**
     * Resolved on each access; when null, ad_sdk_version is sent as an empty string.
     */
    private val adParkBridgeService: AdParkBridgeService?
        get() = ServiceManager.getInstance().get(AdParkBridgeService::class.java)

    override fun thirdSLSReport(
        reportType: String, eventName: String,
        logParameters: Map<String, String>, dapSource: Int,
        success: Boolean, extraCommonParams: Map<String, String>?
    ) {
        try {
            // Common params are status, dap_source and ad_sdk_version, then extraCommonParams is
            // put on top, so a duplicate key in the extras overrides those defaults; for example
            // success=false and dapSource=3 give status "0" and dap_source "3". logParameters is
            // copied into a new HashMap before it is passed on.
            LogReporterFactory.getInstance().uploadLogWithoutCommonParams(
                SDKConfig.context,
                eventName,
                reportType,
                hashMapOf(
                    "status" to if (success) "1" else "0",
                    "dap_source" to "$dapSource",
                    "ad_sdk_version" to (adParkBridgeService?.adVersion ?: "")
                ).apply {
                    extraCommonParams?.let(this::putAll)
                },
                HashMap<String, String>().apply { putAll(logParameters) }
            )
        } catch (e: Exception) {
            LLog.e(TAG, "thirdSLSReport error: $eventName", e)
        }
    }

    override fun showDebugToast(message: String) {
        // Shows a toast only when SDK debug is on in the config and a context is set; otherwise
        // the message is dropped with no log.
        if (SDKConfig.configParams.isSDKDebug) {
            SDKConfig.context?.let {
                Toasts.show(it, message)
            }
        }
    }

    override fun onLaunchUriUpdated(
        uri: String?,
        attributes: Map<String, String>?,
        errorMessage: String?,
        source: Int
    ) {
        try {
            // 14: 启动 uri 更新的通知类型
            Observables.getPublic().notifyCmd(
                14,
                uri,
                attributes,
                errorMessage,
                source
            )
        } catch (e: Exception) {
            LLog.e(TAG, "onLaunchUriUpdated error: uri=$uri", e)
        }
    }
}
