/*
 * Logs in through the channel that has taken over login, without a form. onCreate maps the
 * delegate channel to a LoginType, then either tries auto-login with the last user of that same
 * type or goes straight to authorization. A failed auto-login falls through to authorizeAndLogin,
 * and a successful authorization logs in with DomesticThirdPartyParams. Every path ends in
 * finishWithSuccess or finishWithFail, which notify the game and set notified, so onDestroy
 * reports -6 only when the activity closes without either.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.toLoginType
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult

/**
 * 渠道登录（登录由渠道接管时）：先用该渠道上次的账号自动登录（disableAutoLogin 时跳过），
 * 否则调起渠道授权后登录。结果通知游戏
 */
internal class ChannelLoginActivity : BaseActivity() {

    /**
     * Resolved from ServiceManager on every access rather than cached.
     */
    private val accountService: AccountService
        get() = ServiceManager.getInstance().require(AccountService::class.java)

    /**
     * Set by both finish helpers before finish(), so onDestroy can tell a reported outcome from
     * the user leaving.
     */
    private var notified = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity does not restart the flow, so login is not started a second time.
        if (savedInstanceState != null) return
        val loginType = ChannelServiceFactory.getInstance().getLoginDelegateChannel()?.toLoginType()
        // If there is no delegate channel, or it maps to no LoginType, the activity ends at once
        // with error -1 and TYPE_NONE.
        if (loginType == null) {
            finishWithFail(LoginType.TYPE_NONE, -1)
            return
        }
        val lastUser = AutoLoginUtil.lastAutoLoginUser
        // Auto-login runs only if the Intent allows it, AutoLoginUtil has it enabled and the last
        // user logged in with this same type. For example, a last user of another type goes
        // straight to authorization.
        if (!intent.getBooleanExtra("disableAutoLogin", false) && AutoLoginUtil.autoLoginEnabled()
            && lastUser != null && lastUser.loginType == loginType
        ) {
            // If auto-login fails, its error code is dropped and authorization starts instead.
            login(DomesticAutoLoginParams()) { authorizeAndLogin(loginType) }
        } else {
            authorizeAndLogin(loginType)
        }
    }

    private fun authorizeAndLogin(loginType: LoginType) {
        accountService.authorize(this, loginType) { result ->
            runOnUiThread {
                // A login failure after authorization, or an authorization error, ends the
                // activity with that error code.
                when (result) {
                    is CallResult.Success -> login(DomesticThirdPartyParams(loginType, result.data)) { code ->
                        finishWithFail(loginType, code)
                    }
                    is CallResult.Error -> finishWithFail(loginType, result.errCode)
                }
            }
        }
    }

    /**
     * onFail lets each caller choose the fallback: auto-login falls back to authorization, while
     * third-party login ends with failure.
     */
    private fun login(params: IAccountParams, onFail: (Int) -> Unit) {
        accountService.loginOrRegister(this, params) { result ->
            runOnUiThread {
                when (result) {
                    is CallResult.Success -> finishWithSuccess(result.data)
                    is CallResult.Error -> {
                        LLog.w(TAG, "channel login fail: ${params.type}, ${result.errCode}")
                        onFail(result.errCode)
                    }
                }
            }
        }
    }

    private fun finishWithSuccess(user: User) {
        notified = true
        // Reports the loginType stored on the returned user.
        AccountNotification.notifyLoginSuccess(AccountNotification.LoginScene.LOGIN, user, user.loginType)
        finish()
    }

    private fun finishWithFail(loginType: LoginType, errCode: Int) {
        notified = true
        AccountNotification.notifyLoginFail(AccountNotification.LoginScene.LOGIN, loginType, errCode)
        finish()
    }

    override fun onDestroy() {
        // isFinishing skips destroys caused by recreation. Any other close without a reported
        // outcome sends a login failure with TYPE_NONE and -6.
        if (!notified && isFinishing) {
            AccountNotification.notifyLoginFail(AccountNotification.LoginScene.LOGIN, LoginType.TYPE_NONE, -6)
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "ChannelLoginActivity"
    }
}
