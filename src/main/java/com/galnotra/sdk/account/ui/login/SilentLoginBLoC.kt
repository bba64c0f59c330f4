/*
 * Logs in without showing the login page and holds the activity only weakly. Abroad it always
 * tries AbroadAutoLoginParams with loginDegrade set. At home it needs auto login to be enabled and
 * a saved user; otherwise it opens a non-closable login page instead. The result reaches the game
 * through AccountNotification, except for a domestic token-invalid error while the activity still
 * exists, which opens the login page.
 */
package com.galnotra.sdk.account.ui.login

import android.app.Activity
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.ErrorUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import java.lang.ref.WeakReference

/**
 * 不显示登录页的登录：
 * 海外使用上次的账号自动登录，没有时（或失败时）依次尝试 Google Play 游戏与游客登录；
 * 国内使用上次的账号自动登录，没有账号或 token 失效时打开登录页。结果通知游戏
 */
class SilentLoginBLoC(activity: Activity) {

    private val activityRef = WeakReference(activity)

    fun start() {
        // Does nothing when the activity has already been collected.
        val activity = activityRef.get() ?: return
        val accountService = ServiceManager.getInstance().require(AccountService::class.java)
        val params = if (SDKConfig.isForeign) {
            AbroadAutoLoginParams().also { it.loginDegrade = true }
        } else {
            if (!AutoLoginUtil.autoLoginEnabled() || AutoLoginUtil.lastAutoLoginUser == null) {
                LLog.d(TAG, "no auto login user, show login page")
                showLoginPage(activity)
                return
            }
            DomesticAutoLoginParams()
        }
        LLog.d(TAG, "start: $params")
        accountService.loginOrRegister(activity, params) { result ->
            when (result) {
                is CallResult.Success -> {
                    val user = result.data
                    AccountNotification.notifyLoginSuccess(AccountNotification.LoginScene.LOGIN, user, user.loginType)
                }

                is CallResult.Error -> {
                    LLog.w(TAG, "silent login fail: ${result.errCode} ${result.errMsg}")
                    // Read again because the activity may have gone away while the request ran.
                    val current = activityRef.get()
                    // Only the domestic token-invalid case reopens the login page. Every other
                    // error, and any error abroad, is reported as a TYPE_AUTO_LOGIN failure.
                    if (!SDKConfig.isForeign && current != null && ErrorUtils.isTokenInvalidError(result.errCode)) {
                        showLoginPage(current)
                    } else {
                        AccountNotification.notifyLoginFail(
                            AccountNotification.LoginScene.LOGIN, LoginType.TYPE_AUTO_LOGIN, result.errCode
                        )
                    }
                }
            }
        }
    }

    private fun showLoginPage(activity: Activity) {
        // Opens the page with back disabled and switch-account notification turned off.
        AccountNavigator.showLogin(
            activity,
            AccountNavigator.LoginOptions(showBack = false, notifySwitchAccount = false)
        )
    }

    companion object {
        private const val TAG = "SilentLoginBLoC"
    }
}
