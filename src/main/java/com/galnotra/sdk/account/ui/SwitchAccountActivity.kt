/*
 * Switch-account screen. When enablePicker is true (the default), it lists each non-null cached
 * user as a button that logs in with auto-login params carrying that user; SDKConfig decides
 * between foreign and domestic params. Other account hands off to the login screen with this
 * Intent's notify flags, then closes. Unlike LoginActivity, notifySwitchAccount defaults to true
 * here. loginResult controls whether onDestroy reports -6.
 */
package com.galnotra.sdk.account.ui

import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.CallResult

/**
 * 切换账号：列出本机登录过的账号（enablePicker 时），点选即用其 token 登录；也可打开登录页登录其他账号
 */
internal class SwitchAccountActivity : SimpleFormActivity() {

    /**
     * Also set by Other account, so handing off to the login screen does not report a cancel; that
     * screen reports its own outcome.
     */
    private var loginResult = false

    private val scene: AccountNotification.LoginScene
        get() = if (intent.getBooleanExtra("notifySwitchAccount", true)) AccountNotification.LoginScene.SWITCH_ACCOUNT
        else AccountNotification.LoginScene.LOGIN

    override fun buildForm() {
        addTitle("Switch account")
        if (intent.getBooleanExtra("enablePicker", true)) {
            for (user in accountService.cachedLoginUsers) {
                user ?: continue
                // Uses the name when it is non-empty, otherwise appUid. For example, a user with
                // an empty name and appUid 1001 shows as "1001 (type)".
                val name = user.name?.takeIf { it.isNotEmpty() } ?: user.appUid.toString()
                addButton("$name (${user.loginType})") { login(user) }
            }
        }
        addButton("Other account") {
            loginResult = true
            AccountNavigator.showLogin(this, AccountNavigator.LoginOptions(
                showBack = true,
                notifySwitchAccount = intent.getBooleanExtra("notifySwitchAccount", true),
                notifyOnSuccess = intent.getBooleanExtra("notifyOnSuccess", true),
                notifyOnFail = intent.getBooleanExtra("notifyOnFail", true),
            ))
            finish()
        }
    }

    private fun login(user: User) {
        val params = if (SDKConfig.isForeign) AbroadAutoLoginParams() else DomesticAutoLoginParams()
        // Attaches the chosen cached user to the params before loginOrRegister.
        params.user = user
        accountService.loginOrRegister(this, params) { result ->
            runOnUiThread {
                // A failed login only shows a toast and keeps the list open.
                when (result) {
                    is CallResult.Success -> {
                        loginResult = true
                        if (intent.getBooleanExtra("notifyOnSuccess", true)) {
                            AccountNotification.notifyLoginSuccess(scene, result.data, result.data.loginType)
                        }
                        finish()
                    }
                    is CallResult.Error -> toast("login fail: ${result.errCode}")
                }
            }
        }
    }

    override fun onDestroy() {
        // Same close rule as LoginActivity: finishing without a result reports -6 with TYPE_NONE,
        // but only while notifyOnFail holds.
        if (!loginResult && isFinishing && intent.getBooleanExtra("notifyOnFail", true)) {
            AccountNotification.notifyLoginFail(scene, LoginType.TYPE_NONE, -6)
        }
        super.onDestroy()
    }
}
