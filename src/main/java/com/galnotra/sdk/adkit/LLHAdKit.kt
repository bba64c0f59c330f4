/*
 * Forwards ad tracking events to the registered AdReportService. Purchase events are checked for a
 * blank order id and dropped when AdConfig routes purchases through DAP. Other events pass
 * straight through. Any event is dropped with a warning when no AdReportService is registered.
 */
package com.galnotra.sdk.adkit

import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.internal.AdReportService
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog

/**
 * 广告工具包对外入口
 */
object LLHAdKit {
    private const val TAG = "LLHAdKit"
    
    /**
     * 版本
     */
    val VERSION = "0.2.2"
    
    /**
     * 获取广告回调
     */
    private fun getAdCallback(): AdSDKCallback? {
        return ServiceManager.instance.get(AdSDKCallback::class.java)
    }
    
    /**
     * 上报DAP数据（用户行为数据）
     * 
     * @param event AdBaseEvent 事件对象，包含事件名称和相关参数
     */
    fun sendDAPEvent(event: AdBaseEvent) {
        // A blank orderId does not block the event: it only logs and shows a toast, and the event
        // is still sent unless the DAP switch below is on.
        if (event is AdPurchaseEvent) {
            LLog.d(TAG, "sendDAPEvent, name = ${event.eventName}, currency = ${event.currency}, revenue = ${event.revenue}, orderId = ${event.orderId}")
            // 检查orderId是否为空
            if (event.orderId.isBlank()) {
                LLog.e(TAG, "sendDAPEvent: orderId is empty, please check your code!")
                // 显示调试Toast提示
                getAdCallback()?.showDebugToast("!!!!!支付事件上报未传入订单号，请联系开发排查!!!!!")
            }
            // Any non-zero chargeEventDapDatasource makes this true, so the purchase event stops
            // here.
            if (AdConfig.isReportPurchaseFromDap()) {
                LLog.d(TAG, "dap report purchase event, return")
                // 支付事件由dap上报，此处不再上报
                return
            }
        } else if (event is AdEvent) {
            LLog.d(TAG, "sendDAPEvent, name = ${event.eventName}, params = ${event.getParams()}")
        }
        // Looked up on every call, since AdKitModuleLoader registers this service only on
        // Initialized and only when the ad kit is in use; before that it is null.
        val adReportService = ServiceManager.instance.get(AdReportService::class.java)
        if (adReportService == null) {
            LLog.w(TAG, "AdReportService not available, dropping event")
            return
        }
        adReportService.sendDAPEvent(event)
    }
}
