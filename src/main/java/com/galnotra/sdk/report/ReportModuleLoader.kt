/*
 * Wires the report module when the SDK loads. One ReportContextImpl is built and shared by the DAP
 * report service and the lifecycle interceptor, while the game tracker and the purchase report
 * service get only the SDK context. All three services are placed in the ServiceManager singleton
 * before the interceptor is added.
 */
package com.galnotra.sdk.report

import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.GameTrackService
import com.galnotra.sdk.base.report.PurchaseReportService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.report.purchase.PurchaseReportServiceImpl
import com.galnotra.sdk.track.AliGameTracker

/**
 * 注册统计服务：三方统计（DAPReportService）、游戏 SLS 日志（GameTrackService）、购买补报（PurchaseReportService），
 * 并让三方统计随 SDK 生命周期初始化
 */
class ReportModuleLoader : ModuleLoader {

    override fun load(context: SDKContext) {
        // A single instance goes to both DAPReportServiceImpl and ReportLifecycleInterceptor, so
        // both act on the same report context.
        val reportContext = ReportContextImpl(context)
        val serviceManager = ServiceManager.getInstance()
        serviceManager.put(
            ServiceProvider(DAPReportService::class.java, value = DAPReportServiceImpl(context, reportContext))
        )
        serviceManager.put(ServiceProvider(GameTrackService::class.java, value = AliGameTracker(context)))
        serviceManager.put(
            ServiceProvider(PurchaseReportService::class.java, value = PurchaseReportServiceImpl(context))
        )
        context.lifecycle.addLifecycleInterceptor(ReportLifecycleInterceptor(reportContext))
    }
}
