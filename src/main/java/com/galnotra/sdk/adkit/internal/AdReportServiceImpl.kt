/*
 * Bridges SDK calls into the ad kit. dispatch routes page events and track_event. trackEvent turns
 * a loose parameter map into an AdEvent or AdPurchaseEvent. sendEvent flattens the event's params,
 * hands per-channel delivery to the context's ready hook, then writes one log record per valid
 * plugin. The launch Uri lives in the shared AdContextImpl, which getLaunchUri reads back.
 */
package com.galnotra.sdk.adkit.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galnotra.sdk.adkit.AdBaseEvent
import com.galnotra.sdk.adkit.AdEvent
import com.galnotra.sdk.adkit.AdPurchaseEvent
import com.galnotra.sdk.adkit.LLHAdKit
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog

/**
 * 广告工具包的事件上报与 SDK 桥接：
 * - SDK 侧的页面事件（activity_create / activity_new_intent 记录启动 Uri 并通知渠道，activity_resume / activity_pause 无需处理）
 * - track_event（event_name、revenue、currency、order_id、dap_source）转为事件上报
 * - 事件在渠道初始化完成后逐个交给各渠道，并为每个渠道记录一条是否上报的日志
 */
internal class AdReportServiceImpl(private val adContext: AdContextImpl) : AdReportService, AdParkBridgeService {

    private val TAG = "AdReportService"

    /**
     * Resolved from the ServiceManager on each access, so it is null until an AdSDKCallback is
     * registered; thirdSLSReport then skips logging.
     */
    private val adCallback: AdSDKCallback?
        get() = ServiceManager.instance.get(AdSDKCallback::class.java)

    override fun getAdVersion(): String = LLHAdKit.VERSION

    override fun getLaunchUri(): Uri? = adContext.launchUri

    /**
     * An Exception in any branch is logged with the action name and not rethrown to the caller.
     */
    override fun dispatch(action: String, params: Map<String, Any?>) {
        try {
            when (action) {
                "activity_create" -> (params["activity"] as? Activity)?.let { activity ->
                    activity.intent?.data?.let { adContext.launchUri = it }
                    // Channels are notified even when the intent carried no data Uri and launchUri
                    // kept its previous value.
                    adContext.invokeOnReporters { it.onGameActivityCreate(activity) }
                }

                "activity_new_intent" -> {
                    // A missing or mistyped activity or intent returns from dispatch silently,
                    // without logging.
                    val activity = params["activity"] as? Activity ?: return
                    val intent = params["intent"] as? Intent ?: return
                    intent.data?.let { adContext.launchUri = it }
                    adContext.invokeOnReporters { it.onGameActivityNewIntent(activity, intent) }
                }

                "activity_resume", "activity_pause" -> Unit

                "track_event" -> trackEvent(params)

                else -> LLog.w(TAG, "dispatch: unknown action $action")
            }
        } catch (e: Exception) {
            LLog.e(TAG, "dispatch $action error", e)
        }
    }

    private fun trackEvent(params: Map<String, Any?>) {
        // A missing event_name becomes an empty string, which a non-purchase event keeps as its
        // name.
        val eventName = params["event_name"]?.toString().orEmpty()
        // Accepts a Number or a numeric string, e.g. 3.7 gives 3 and "5" gives 5; anything else
        // gives 0.
        val dapSource = (params["dap_source"] as? Number)?.toInt() ?: params["dap_source"]?.toString()?.toIntOrNull() ?: 0
        // A parseable revenue, not the event name, is what makes this a purchase; "abc" or a
        // missing key gives null.
        val revenue = (params["revenue"] as? Number)?.toDouble() ?: params["revenue"]?.toString()?.toDoubleOrNull()
        // Every non-reserved key with a non-null value is kept as a string, so {event_name: x,
        // level: 7} gives extra {level: "7"}.
        val extra = params.filterKeys { it !in TRACK_KEYS }
            .mapNotNull { (k, v) -> v?.let { k to it.toString() } }.toMap()
        // With revenue, an empty event name becomes "Purchase", and a missing currency or order id
        // becomes an empty string.
        val event = if (revenue != null) {
            AdPurchaseEvent(
                eventName.ifEmpty { "Purchase" },
                params["currency"]?.toString().orEmpty(),
                revenue,
                params["order_id"]?.toString().orEmpty(),
                extra
            )
        } else {
            AdEvent(eventName, extra)
        }
        sendEvent(event, dapSource)
    }

    override fun sendDAPEvent(event: AdBaseEvent) {
        // Events sent directly are logged with dap source 0.
        sendEvent(event, 0)
    }

    private fun sendEvent(event: AdBaseEvent, dapSource: Int) {
        val eventName = event.eventName
        // Params are copied, so adding order_id never changes the event's own map.
        val map = HashMap<String, String>()
        when (event) {
            is AdEvent -> event.getParams()?.let { map.putAll(it) }
            is AdPurchaseEvent -> {
                event.params?.let { map.putAll(it) }
                // A blank order id is left out of the channel params.
                if (event.orderId.isNotBlank()) map["order_id"] = event.orderId
            }
        }
        // Channel delivery is handed to invokeOnReady; the logging after this block runs outside
        // it. All reporters receive the same map instance.
        adContext.invokeOnReady {
            adContext.invokeOnReporters { reporter ->
                if (!adContext.needReport(reporter.reportType, eventName)) return@invokeOnReporters
                // A failed filter or missing mapping only returns from this reporter's lambda, so
                // the loop continues. first is the channel's name for the event and second its
                // token; an empty name skips the channel.
                val realName = adContext.getAdEventRealName(reporter.reportType, eventName)
                if (realName.first.isNullOrEmpty()) {
                    LLog.d(TAG, "sendDAPEvent event_name is null, type = ${reporter.reportType}")
                    return@invokeOnReporters
                }
                // Adjust needs a token to send an event.
                if ("adjust" == reporter.reportType && realName.second.isNullOrBlank()) {
                    LLog.w(TAG, "adjust event token is empty.")
                    return@invokeOnReporters
                }
                when (event) {
                    is AdEvent -> reporter.report(realName.first, realName.second, map)
                    is AdPurchaseEvent -> reporter.reportWithRevenue(realName.first, realName.second, event.currency, event.revenue, map)
                }
            }
        }
        // A copy, so the currency and revenue added for logging never reach the map the channels
        // received.
        val logParams = HashMap(map)
        // Purchases are logged under the name "purchase" with currency and revenue added; other
        // events keep their own name.
        val logName = if (event is AdPurchaseEvent) {
            logParams["currency"] = event.currency
            logParams["revenue"] = event.revenue.toString()
            "purchase"
        } else {
            eventName
        }
        thirdSLSReport(logName, eventName, logParams, dapSource)
    }

    /**
     * 为每个有效渠道上传一条该事件的日志，记录是否会上报
     */
    private fun thirdSLSReport(logName: String, eventName: String, logParameters: Map<String, String>, dapSource: Int) {
        val callback = adCallback ?: return
        try {
            // Logs for every valid plugin, including closed ones, whose needReport is then false.
            AdPluginManager.getValidPlugins().forEach { reporter ->
                val needReport = !adContext.isReporterClosed(reporter.reportType) &&
                        adContext.needReport(reporter.reportType, eventName)
                callback.thirdSLSReport(reporter.reportType, logName, logParameters, dapSource, needReport, null)
            }
        } catch (e: Exception) {
            // An exception here stops the remaining log records and is only logged.
            LLog.e(TAG, "thirdSLSReport error! $logName", e)
        }
    }

    private companion object {
        /**
         * Keys that trackEvent reads itself, and so keeps out of the extra params.
         */
        val TRACK_KEYS = setOf("event_name", "revenue", "currency", "order_id", "dap_source")
    }
}
