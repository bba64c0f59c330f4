/*
 * Ties the report module into the SDK lifecycle at high priority and drives the shared
 * ReportContextImpl through three states. Initialized clears the list of closed reporters and runs
 * each reporter's pre-agreement init. Configured replaces that list with the channels the config
 * turns off. AgreementConfirmed starts the main init. closedReporters is the state these steps
 * share, so the order of the states decides which list is in force when startInitial runs.
 */
package com.galnotra.sdk.report

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.core.bean.ReportAdChannel
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

internal class ReportLifecycleInterceptor(
    private val initializer: ReportContextImpl
) : SDKLifecycleInterceptor {

    override val priority get() = SDKLifecycleInterceptor.Priority_High

    override val observeStates = arrayOf(
        SDKLifecycle.State.Initialized,
        SDKLifecycle.State.Configured,
        SDKLifecycle.State.AgreementConfirmed,
    )

    override fun onStateChanged(
        data: SDKLifecycleInterceptor.StateChangeData,
        sdkLifecycle: SDKLifecycle
    ) {
        // Only the three observed states are expected here; any other state falls into the empty
        // else branch.
        when (data.newState) {
            SDKLifecycle.State.Initialized -> {
                onInitialized(sdkLifecycle.sdkContext)
            }
            SDKLifecycle.State.Configured -> {
                onConfigured()
            }
            SDKLifecycle.State.AgreementConfirmed -> {
                onAgreementConfirmed()
            }
            else -> {
                // ignore
            }
        }
    }

    private fun onInitialized(sdkContext: SDKContext) {
        // 清空禁用三方统计数据
        initializer.closedReporters = emptyList()
        // 协议确认前初始化各 reporter
        initializer.invokeOnReporters { it.initBeforeAgreement(sdkContext, initializer) }
    }

    private fun onConfigured() {
        // 解析 config 配置中是否有禁用三方数据统计数据
        SDKConfig.configParams.reportJsonInfo?.adChannelMap?.run {
            // Keeps the channels whose enableReport is false and takes their keys: for example
            // adjust enabled and firebase disabled give ["firebase"]. With no reportJsonInfo or no
            // adChannelMap, the block is skipped and the empty list set at Initialized stays.
            val closedReporters = this.filterValues<String, ReportAdChannel> {
                LLog.d("ReportContext", it.toString())
                !it.enableReport
            }.keys.toList()
            initializer.closedReporters = closedReporters
        }
    }

    private fun onAgreementConfirmed() {
        initializer.startInitial()
    }
}
