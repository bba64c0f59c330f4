/*
 * Sends login page funnel events under the login_funnel module, each one built, tagged with
 * attributes and reported at once.
 */
package com.galnotra.sdk.account.report

import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.common.constant.LoginType

/**
 * 登录页漏斗：登录页展示、选择登录方式、账号登录结果
 */
object LoginUiFunnel {

    private const val MODULE = "login_funnel"

    fun accLogin(params: IAccountParams, success: Boolean) {
        // login_mode is always sent empty for account logins.
        FunnelTrace.newCrossMarketAction(MODULE, "acc_login")
            .putAttribute("status", if (success) "success" else "fail")
            .putAttribute("login_type", params.type.loginType.toString())
            .putAttribute("login_mode", "")
            .report()
    }

    /** The game asked for the login page. */
    @JvmStatic
    fun callLogin() {
        // Reported with no attributes; JvmStatic exposes it as a static call from Java.
        FunnelTrace.newCrossMarketAction(MODULE, "call_login").report()
    }

    /**
     * @param pageType 1 登录页，2 一键登录授权页
     */
    fun showLoginPage(pageType: Int) {
        // pageType is sent as its decimal string, e.g. 2 becomes "2".
        FunnelTrace.newCrossMarketAction(MODULE, "show_login_page")
            .putAttribute("page_type", pageType.toString())
            .report()
    }

    fun loginTypeSelect(loginType: LoginType) {
        // Without a mode, the event carries an empty login_mode.
        loginTypeSelect(loginType, "")
    }

    fun loginTypeSelect(loginType: LoginType, loginMode: String) {
        FunnelTrace.newCrossMarketAction(MODULE, "login_type_select")
            .putAttribute("login_type", loginType.loginType.toString())
            .putAttribute("login_mode", loginMode)
            .report()
    }
}
