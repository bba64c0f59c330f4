/*
 * Coordinates report plugins around a single ready flag guarded by the pendingActions lock. Launch
 * Uri and closedReporters are volatile, so any thread reads their latest value.
 */
package com.galnotra.sdk.report

import android.net.Uri
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

/**
 * 各统计渠道共享的状态：启动 Uri、深度链接结果、被配置关闭的渠道；
 * [invokeOnReady] 的动作在 [startInitial]（用户同意协议后）之前排队
 */
internal class ReportContextImpl(private val sdkContext: SDKContext) : ReportContext {

    private val TAG = "ReportContext"

    /**
     * Replaced as a whole list, not mutated. Matching is by exact report type, and a null type is
     * never found.
     */
    @Volatile
    var closedReporters: List<String> = emptyList()

    @Volatile
    private var launchUri: Uri? = null

    @Volatile
    private var ready = false

    private val pendingActions = ArrayList<() -> Unit>()

    override fun setLaunchDeepLink(source: Int, uri: Uri?, params: Map<String, *>?, error: String?) {
        LLog.d(TAG, "setLaunchDeepLink: source = $source, uri = $uri, error = $error")
        // Only a successful link with a Uri is kept. A later success overwrites an earlier one,
        // and a failure leaves the previous Uri in place.
        if (uri != null && error.isNullOrEmpty()) {
            launchUri = uri
        }
    }

    override fun isReporterClosed(reportType: String?): Boolean = reportType in closedReporters

    override fun getLaunchUri(): Uri? = launchUri

    override fun setLaunchUri(uri: Uri?) {
        if (uri != null) {
            launchUri = uri
        }
    }

    /**
     * 对每个可用且未被关闭的渠道执行
     */
    fun invokeOnReporters(action: (BaseReportStrategy) -> Unit) {
        for (reporter in ReportPluginManager.validReporters) {
            if (isReporterClosed(reporter.reportType)) continue
            try {
                action(reporter)
            } catch (e: Exception) {
                LLog.e(TAG, "invokeOnReporters: ${reporter.reportType} fail", e)
            }
        }
    }

    /**
     * 已开始时立即执行，否则排队到 [startInitial]
     */
    fun invokeOnReady(action: () -> Unit) {
        // The check and the enqueue share a lock with startInitial's drain, so an action cannot be
        // added after the queue was copied and then be lost. The action itself runs outside the
        // lock.
        synchronized(pendingActions) {
            if (!ready) {
                pendingActions.add(action)
                return
            }
        }
        action()
    }

    /**
     * 开始上报：启动各渠道（含被关闭的），再执行排队的动作
     */
    fun startInitial() {
        // Closed reporters are started too: each one switches its own collection off.
        for (reporter in ReportPluginManager.validReporters) {
            try {
                reporter.start(sdkContext, this)
            } catch (e: Exception) {
                LLog.e(TAG, "startInitial: ${reporter.reportType} start fail", e)
            }
        }
        val actions = synchronized(pendingActions) {
            // ready is set only after every reporter's start has returned, so queued actions see
            // started reporters. Actions arriving after this point run at once on the caller's
            // thread.
            ready = true
            ArrayList(pendingActions).also { pendingActions.clear() }
        }
        for (action in actions) {
            try {
                action()
            } catch (e: Exception) {
                LLog.e(TAG, "startInitial: action fail", e)
            }
        }
    }
}
