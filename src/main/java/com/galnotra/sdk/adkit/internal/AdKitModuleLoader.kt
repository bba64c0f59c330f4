/*
 * Attaches a high-priority lifecycle interceptor that drives the ad kit through three SDK states.
 * On Initialized it registers the report and purchase services and runs each reporter's
 * pre-agreement init. On Configured it stores the parsed config and closes reporters whose channel
 * disables reporting. On AgreementConfirmed it starts the ad context. Each step does nothing
 * unless AdParamsProvider reports the kit in use.
 */
package com.galnotra.sdk.adkit.internal

import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.model.AdConfigInfo
import com.galnotra.sdk.adkit.model.AdReportJson
import com.galnotra.sdk.adkit.purchase.AdPurchaseService
import com.galnotra.sdk.adkit.purchase.AdPurchaseServiceImpl
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

/**
 * 广告工具包模块加载器。
 */
class AdKitModuleLoader : ModuleLoader {

  companion object {
    private const val TAG = "AdKitModuleLoader"
  }

  override fun load(context: SDKContext) {
    // All three handlers share this one AdContextImpl, so reporters closed on Configured stay
    // closed in the context started on AgreementConfirmed.
    val adContext = AdContextImpl(context)
    context.lifecycle.addLifecycleInterceptor(AdKitLifecycleInterceptor(adContext))
  }

  private class AdKitLifecycleInterceptor(
    private val adContext: AdContextImpl,
  ) : SDKLifecycleInterceptor {

    override val observeStates: Array<SDKLifecycle.State> = arrayOf(
      SDKLifecycle.State.Initialized,
      SDKLifecycle.State.Configured,
      SDKLifecycle.State.AgreementConfirmed,
    )

    override val priority: Int
      get() = SDKLifecycleInterceptor.Priority_High

    override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
      when (data.newState) {
        SDKLifecycle.State.Initialized -> onInitialized(sdkLifecycle.sdkContext)
        SDKLifecycle.State.Configured -> onConfigured(data)
        SDKLifecycle.State.AgreementConfirmed -> onAgreementConfirmed()
        else -> { /* 其他状态不处理 */ }
      }
    }

    private fun onInitialized(sdkContext: SDKContext) {
      // A missing AdParamsProvider counts as disabled. The same check repeats in every handler, so
      // in that case nothing is registered, configured or started.
      val useAdKit = ServiceManager.instance.get(AdParamsProvider::class.java)?.isUseAdKit() == true
      if (!useAdKit) {
        LLog.d(TAG, "onInitialized: ad_kit disabled, skip")
        return
      }

      val adReportServiceImpl = AdReportServiceImpl(adContext)
      val adPurchaseServiceImpl = AdPurchaseServiceImpl(sdkContext, adContext as AdContext)
      // One AdReportServiceImpl instance backs both AdParkBridgeService and AdReportService.
      ServiceManager.instance.put(ServiceProvider(AdParkBridgeService::class.java, value = adReportServiceImpl))
      ServiceManager.instance.put(ServiceProvider(AdReportService::class.java, value = adReportServiceImpl))
      ServiceManager.instance.put(
        ServiceProvider(
          AdPurchaseService::class.java,
          value = adPurchaseServiceImpl,
        )
      )

      // 初始化协议前的阶段，所有埋点都可以正常上报
      adContext.setClosedReporters(emptyList())
      // Runs initBeforeAgreement on the context's reporters right after the closed list was reset
      // to empty.
      adContext.invokeOnReporters { reporter ->
        reporter.initBeforeAgreement(sdkContext, adContext)
      }
      LLog.d(TAG, "onInitialized: adContext created, all reporters active")
    }

    private fun onConfigured(data: SDKLifecycleInterceptor.StateChangeData) {
      val useAdKit = ServiceManager.instance.get(AdParamsProvider::class.java)?.isUseAdKit() == true
      if (!useAdKit) {
        return
      }

      // When extra has no usable getParkwayConfig, AdConfigInfo.fromAny receives null.
      val rawConfig = extractParkwayConfigSource(data.extra)
      AdConfig.adConfigInfo = AdConfigInfo.fromAny(rawConfig)

      val reportJson = ServiceManager.instance.get(AdParamsProvider::class.java)?.getReportConfig()?.let {
        AdReportJson(it)
      }
      AdConfig.adReportJson = reportJson

      val adChannelMap = reportJson?.adChannelMap
      if (adChannelMap != null) {
        // Every entry is logged, then channels with enableReport false become the closed list. For
        // example, an "adjust" entry with enableReport false yields ["adjust"]. A null
        // adChannelMap leaves the empty list set on Initialized.
        val closedReporters = adChannelMap
          .onEach { LLog.d("ReportContext", it.value.toString()) }
          .filter { !it.value.enableReport }
          .map { it.key }
        adContext.setClosedReporters(closedReporters)
      }
    }

    /**
     * 反射获取 extra 中的 parkwayConfig，避免直接依赖 extra 的运行时类型。
     */
    private fun extractParkwayConfigSource(extra: Any?): Any? {
      if (extra == null) return null
      return try {
        // getMethod finds only public methods, inherited ones included. Any failure, including an
        // exception thrown inside the getter, yields null.
        val method = extra.javaClass.getMethod("getParkwayConfig")
        method.invoke(extra)
      } catch (_: Throwable) {
        null
      }
    }

    private fun onAgreementConfirmed() {
      val useAdKit = ServiceManager.instance.get(AdParamsProvider::class.java)?.isUseAdKit() == true
      if (!useAdKit) {
        return
      }

      adContext.startInitial()
      LLog.d(TAG, "ad_kit started")
    }
  }
}
