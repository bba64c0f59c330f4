/*
 * Reports third-party authorization to the login funnel: a start event, then an authorize_result
 * event marked success or carrying the thrown error. One-key auth reports only the result event,
 * with a fixed mobile login type and a one_key mode.
 */
package com.galnotra.sdk.account.report

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.setFailed
import com.galnotra.sdk.base.report.setSuccess
import com.galnotra.sdk.base.report.setThrowable
import com.galnotra.sdk.common.constant.LoginType

/**
 * 第三方授权漏斗：授权开始与结果（login / bind）
 */
object AuthorizeFunnel {

    private const val MODULE = "login_funnel"

    /**
     * 执行授权并上报其结果；授权异常照常抛出
     */
    suspend fun run(
        funnelType: String,
        loginType: LoginType,
        block: suspend () -> AuthorizationParams,
    ): AuthorizationParams {
        // The start event is sent before the block runs, so a failure still has a matching start.
        FunnelTrace.newCrossMarketAction(MODULE, "authorize_start")
            .putAttribute("funnel_type", funnelType)
            .putAttribute("login_type", loginType.loginType.toString())
            .report()
        // Success is reported only after the block returns.
        try {
            val params = block()
            FunnelTrace.newCrossMarketAction(MODULE, "authorize_result")
                .putAttribute("funnel_type", funnelType)
                .putAttribute("login_type", loginType.loginType.toString())
                .setSuccess()
                .report()
            return params
        } catch (e: Throwable) {
            FunnelTrace.newCrossMarketAction(MODULE, "authorize_result")
                .putAttribute("funnel_type", funnelType)
                .putAttribute("login_type", loginType.loginType.toString())
                .setThrowable(e)
                .report()
            throw e
        }
    }

    fun oneKeyAuthSuccess(funnelType: String) {
        oneKeyResult(funnelType).setSuccess().report()
    }

    fun oneKeyAuthFailed(funnelType: String) {
        oneKeyResult(funnelType).setFailed().report()
    }

    /**
     * Holds the attributes shared by one-key results; callers add the status and report.
     */
    private fun oneKeyResult(funnelType: String) =
        FunnelTrace.newCrossMarketAction(MODULE, "authorize_result")
            .putAttribute("funnel_type", funnelType)
            .putAttribute("login_type", LoginType.TYPE_MOBILE_LOGIN.loginType.toString())
            .putAttribute("login_mode", "one_key")
}
