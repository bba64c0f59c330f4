/*
 * Connects the SLS log helper to SDK startup. load registers a token service under the name
 * ali_log, plus a lifecycle interceptor. Successful token refreshes are forwarded to the local
 * parameter center; failed ones are dropped. On Configured, the interceptor fills the common log
 * parameters from config and device data, initializes the logging SDK, then starts game tracking
 * if that service is registered. On AgreementConfirmed it calls notifyInitFinishReports on an IO
 * coroutine in the lifecycle scope.
 */
package com.galnotra.sdk.logalihelper

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.report.GameTrackService
import com.galnotra.sdk.base.sls.SlsTokenService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor
import com.galnotra.sdk.logalihelper.helper.ParametersHelper
import com.galnotra.sdk.logalihelper.helper.bean.AppInfo
import com.galnotra.sdk.logalihelper.helper.bean.PrivacyInfo
import com.galnotra.sdk.logalihelper.helper.notifyInitFinishReports
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter
import com.galnotra.sdk.sls.RefreshType
import com.galnotra.sdk.sls.SLSCallbackInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 注册 SLS 日志的凭证接收方（名称 "ali_log"）：刷新成功的凭证交给 AliLogerLocalParmsCenter。
 * 拿到配置后 SLS 参数可用、游戏日志开关生效；用户同意协议后发出排队中的上报
 */
class AliLogModuleLoader : ModuleLoader {

    override fun load(context: SDKContext) {
        val service = object : SlsTokenService {
            override fun requestSlsToken(refreshType: RefreshType) {
                // 凭证由 SLS 凭证管理方获取，这里只接收
            }

            override fun refreshSlsToken(info: SLSCallbackInfo, success: Boolean, agree: Boolean) {
                // The agree flag is not consulted; success alone decides whether credentials are
                // stored.
                if (success) {
                    AliLogerLocalParmsCenter.getInstance().updateCredentials(info)
                }
            }
        }
        ServiceManager.getInstance().put(
            ServiceProvider(SlsTokenService::class.java, "ali_log", false, null, null, service)
        )
        // Priority is not overridden, so this interceptor runs at the default priority and sees
        // only the two listed states.
        context.lifecycle.addLifecycleInterceptor(object : SDKLifecycleInterceptor {
            override val observeStates =
                arrayOf(SDKLifecycle.State.Configured, SDKLifecycle.State.AgreementConfirmed)

            override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
                // Common parameters are filled in before loggerSDKInit and initTrack are called.
                // All three run synchronously on the thread that changed the state.
                if (data.newState == SDKLifecycle.State.Configured) {
                    initLogParams(context.requireApplication())
                    AliLogApplication.getInstance().loggerSDKInit()
                    // Tracking is skipped silently when no GameTrackService is registered.
                    ServiceManager.getInstance().get(GameTrackService::class.java)?.initTrack()
                } else {
                    // Given observeStates, this branch is AgreementConfirmed. The job runs off the
                    // main thread and is cancelled if the lifecycle is destroyed first.
                    sdkLifecycle.lifecycleScope.launch(Dispatchers.IO) { notifyInitFinishReports() }
                }
            }
        })
    }

    /**
     * SLS 公共参数里的设备与应用信息
     */
    private fun initLogParams(context: Context) {
        val config = SDKConfig.configParams
        // Runs each time Configured is reached and reads SDKConfig.configParams at that moment.
        // The three init calls are chained on the returned helper.
        ParametersHelper.getInstance()
            .initPrivacyInfo(PrivacyInfo(DeviceUtils.getAndroidId(context), DeviceUtils.getDeviceId(context),
                DeviceUtils.getMacAddress(context), DeviceUtils.getGoogleAdIdFromCache(context), "",
                DeviceUtils.retrieveDeviceAbi(), DeviceUtils.getIMSI(context)))
            .initAppInfo(AppInfo(config.gameId, config.appId, SDKConfig.envId, config.channelId, config.channelId,
                AppUtils.getSDKVersionName(context), config.packName, AppUtils.getInstallId(),
                AppUtils.getAppLocale(context).language, config.isParkWayEnvState, config.sdkHostList))
            .initDeviceInfo(AppUtils.getSocInfo(), AppUtils.getGPUInfo())
    }
}
