/*
 * Forwards game activity lifecycle calls, account events and DAP analytics events to the report
 * plugins held by ReportContextImpl, and records each account or DAP event as a log upload for
 * every valid reporter. Lifecycle calls store the launch Uri, then fan out to every reporter, with
 * resume and pause gated by invokeOnReady. Register, login and DAP events pass each reporter
 * through a whitelist check. DAP events also need a configured real name before a reporter is
 * called. thirdSLSReport is called directly rather than through invokeOnReady, so the log upload
 * is not gated on the ready signal.
 */
package com.galnotra.sdk.report

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.report.GameTrackService
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.base.report.needReport
import com.galnotra.sdk.base.report.nullIfNotInWhite
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.context.inject
import com.galnotra.sdk.report.dap.DAPEvent
import com.galnotra.sdk.report.dap.DAPPurchaseEvent
import com.galnotra.sdk.report.dap.DapBaseEvent
import java.util.HashMap

internal class DAPReportServiceImpl(
    private val mSDKContext: SDKContext,
    private val mReportContext: ReportContextImpl
) : DAPReportService {
    private val TAG = "DAPReportService"
    private val logReporter: LogReporter
        get() = LogReporterFactory.getInstance()

    override fun getReportContext(): ReportContext {
        return mReportContext
    }

    override fun onGameActivityCreate(activity: Activity) {
        // The Uri is stored before any reporter runs, so reporters called here see this Intent's
        // data.
        mReportContext.setLaunchUri(activity.intent.data)
        mReportContext.invokeOnReporters { it.onGameActivityCreate(activity) }
    }

    /**
     * 记录新 Intent 带来的启动 Uri.
     */
    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        mReportContext.setLaunchUri(newIntent.data)
        mReportContext.invokeOnReporters { it.onGameActivityNewIntent(activity, newIntent) }
    }

    override fun onGameActivityResume(activity: Activity) {
        // 在Ready事件之后上报.
        mReportContext.invokeOnReady {
            mReportContext.invokeOnReporters { it.onGameActivityResume(activity) }
        }
    }

    override fun onGameActivityPause(activity: Activity) {
        // 在Ready事件之后上报.
        mReportContext.invokeOnReady {
            mReportContext.invokeOnReporters { it.onGameActivityPause(activity) }
        }
    }

    override fun reportRegister(user: User) {
        // Resolved on every call; if nothing is bound, the null-safe call skips game tracking.
        val gameTrackService: GameTrackService? by inject()
        gameTrackService?.reportRegister(user)
        mReportContext.invokeOnReady {
            mReportContext.invokeOnReporters {
                // Reporters not whitelisted for "activation" become null and are skipped; the same
                // name is reused as the log event name below.
                it.nullIfNotInWhite("activation")?.reportRegister(user)
            }
        }
        thirdSLSReport(
            "activation", mapOf(
                "event_value1" to user.appUid.toString(),
            )
        )
    }

    override fun reportLogin(user: User) {
        val gameTrackService: GameTrackService? by inject()
        gameTrackService?.reportLogin(user)
        mReportContext.invokeOnReady {
            mReportContext.invokeOnReporters {
                it.nullIfNotInWhite("sdklogin")?.reportLogin(user)
            }
        }
        thirdSLSReport(
            "sdklogin", mapOf(
                "event_value1" to user.appUid.toString(),
            )
        )
    }

    override fun sendDAPEvent(event: DapBaseEvent, dapSource: Int) {
        // An event that is neither DAPEvent nor DAPPurchaseEvent keeps the empty name and only its
        // params are used.
        var eventName: String? = ""
        // A copy, so adding order_id never changes event.params.
        val map = event.params?.toMutableMap() ?: mutableMapOf()
        val isDapEvent = event is DAPEvent
        if (isDapEvent) {
            eventName = (event as DAPEvent).eventName
        } else if (event is DAPPurchaseEvent) {
            eventName = event.eventName
            if (TextUtils.isEmpty(eventName)) {
                // A purchase with a null or empty name is reported as "Purchase".
                eventName = "Purchase"
            }
            event.orderId.let {
                if (it.isNotBlank()) {
                    map["order_id"] = it
                }
            }
        }

        mReportContext.invokeOnReady {
            SDKConfig.getConfigParams().let { configParams ->
                mReportContext.invokeOnReporters { reporter ->
                    if (reporter.nullIfNotInWhite(eventName.orEmpty()) != null) {
                        // The pair's first value is the name passed to the reporter and the second
                        // is the extra id; returning from the lambda skips only the current
                        // reporter.
                        val realName = ReportUtil.getRealName(configParams, eventName.orEmpty(), reporter.reportType)
                        if (TextUtils.isEmpty(realName.first)) {
                            //没有在服务器配置或者配置了但是没有eventId，则不需要进行上报
                            LLog.d(TAG, "sendDAPEvent event_name is null, type = ${reporter.reportType}")
                            return@invokeOnReporters
                        }
                        // Adjust reporters also need a non-blank second value, or the event is
                        // dropped for them.
                        if ("adjust" == reporter.reportType) {
                            if (realName.second.isNullOrBlank()) {
                                LLog.w(TAG, "adjust event token is empty.")
                                return@invokeOnReporters
                            }
                        }
                        if (event is DAPEvent) {
                            reporter.report(realName.first, realName.second, map)
                        } else if (event is DAPPurchaseEvent) {
                            reporter.reportWithRevenue(realName.first, realName.second, event.currency, event.revenue,map)
                        }
                    }
                }
            }
        }
        // map is captured by the deferred lambda above, so the currency and revenue added below go
        // into this copy and never reach reporter params; toMutableMap returns a LinkedHashMap,
        // which is a HashMap, so the cast holds.
        val map3 = map.toMutableMap() as HashMap<String, String>

        var s = ""
        if (isDapEvent) {
            s = eventName ?: ""
        } else if (event is DAPPurchaseEvent) {
            // The log name is always "purchase", even when the event carries a custom name such as
            // "Subscribe".
            s = "Purchase".lowercase()
            map3["currency"] = event.currency
            map3["revenue"] = event.revenue.toString()
        }
        thirdSLSReport(s, map3, dapSource)
    }


    /**
     * 为每个有效的上报渠道上传该事件的日志，记录是否需要上报.
     */
    private fun thirdSLSReport(eventName: String, logParameters: Map<String, String>, dapSource: Int = 0) {
         var eventName = eventName
        try {
            // Each valid reporter gets an upload even when needReport is false, with status "0"
            // instead of "1"; register and login pass the default dap_source 0.
            for (reporter in ReportPluginManager.validReporters) {
                val needReport: Boolean = reporter.needReport(eventName)
                LLog.d(TAG, "thirdSLSReport ${eventName}, ${reporter.reportType}, status ${if (needReport) "1" else "0"}, dap_source $dapSource")
                // A fresh HashMap per reporter keeps one upload's parameter map separate from the
                // next.
                LogReporterFactory.getInstance().uploadLogWithoutCommonParams(
                    SDKConfig.getContext(),
                    eventName,
                    reporter.reportType,
                    hashMapOf("status" to if (needReport) "1" else "0", "dap_source" to dapSource.toString()),
                    hashMapOf<String, String>().apply { this.putAll(logParameters) }
                )
            }
        } catch (e: Exception) {
            // An exception ends the loop, so later reporters get no upload, but it is not rethrown
            // to the caller.
            LLog.e(TAG, "thirdSLSReport error! $eventName", e)
        }

    }
}
