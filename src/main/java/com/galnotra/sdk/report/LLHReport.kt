/*
 * Thin facade over two optional services, looked up through ServiceManager on each access, so a
 * service registered later is picked up. With no service, sendDAPEvent logs a warning and drops
 * the event. The other methods return empty maps or do nothing, with no log.
 */
package com.galnotra.sdk.report

import android.content.Context
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.GameTrackService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.report.dap.DapBaseEvent

/**
 * 游戏侧的统计入口：三方统计事件与 SLS 游戏日志；对应服务未注册时不做任何事（取参数时为空）
 */
object LLHReport {

    private const val TAG = "LLHReport"

    private val dapReportService: DAPReportService?
        get() = ServiceManager.getInstance().get(DAPReportService::class.java)

    private val gameTrackService: GameTrackService?
        get() = ServiceManager.getInstance().get(GameTrackService::class.java)

    /**
     * 游戏上报的事件（dap_source 0）
     */
    fun sendDAPEvent(event: DapBaseEvent) {
        val service = dapReportService ?: run {
            LLog.w(TAG, "sendDAPEvent: no DAPReportService, $event dropped")
            return
        }
        service.sendDAPEvent(event, 0)
    }

    fun getSLSTagParam(context: Context): Map<String, String> =
        gameTrackService?.getSLSTagParam(context) ?: emptyMap()

    fun getSLSCommonParam(): Map<String, String> =
        gameTrackService?.getSLSCommonParam() ?: emptyMap()

    fun sendClientLog(logType: String, map: HashMap<String, String>) {
        gameTrackService?.sendClientLog(logType, map, false)
    }
}
