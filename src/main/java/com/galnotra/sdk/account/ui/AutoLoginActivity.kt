/*
 * Runs one login attempt when the activity is created and reports the outcome through
 * AccountNotification. startLogin chooses the path: with a delegate channel it starts a channel
 * login; otherwise the silent chain tries auto login with the last saved user, then PGS or quick
 * login, and ends at the switch-account screen. Each path builds a Login whose callbacks lead into
 * onLoginSuccess, onLoginFail, onLoginCancel, onSwitchAccount or showSwitchAccount. The
 * loginResult flag, set on success, failure and switch-account, lets onDestroy send a fallback
 * failure with code -6 only when nothing else was reported and the abort watcher did not fire.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.cytavel.kace.AndroidExtensions
import com.cytavel.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.login.PgsOrQuickLogin
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.toLoginType
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.util.ErrorUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class AutoLoginActivity : ModalActivity(), AndroidExtensions by AndroidExtensionsImpl() {

    companion object {
        const val TAG = "AutoLoginActivity"
    }

    /**
     * Set to true once an outcome has been reported or the user was handed to the switch-account
     * screen; onDestroy reads it to avoid a second notification.
     */
    private var loginResult: Boolean = false

    // 是否允许手动选择账号登录
    private var enableAccountPicker = true

    /**
     * Created with the activity so it can observe an abort at any point before onDestroy checks
     * aborted.
     */
    private val abortWatcher = AccountNotification.newLoginAbortWatcher()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startLogin()
    }

    private fun startLogin() {
        val loginDelegateChannel = ChannelServiceFactory.getInstance().loginDelegateChannel
        // 存在代理登录渠道时走渠道登录,否则尝试静默登录
        if (loginDelegateChannel != null) {
            // 渠道登录时不展示账号选择
            enableAccountPicker = false

            // Falls back to false when the extra is missing or the intent is null; the value
            // becomes disableQuickLogin, which selects flag 4 for loginThirdParty.
            val disableAutoLogin = intent?.getBooleanExtra(
                "disableAutoLogin",
                false
            ) ?: false

            tryChannelLogin(loginDelegateChannel.toLoginType(), disableAutoLogin)
            // The saved auto-login user for this channel type is removed after the channel login
            // is started, whatever that login's outcome.
            AutoLoginUtil.deleteAutoLoginUserByLoginType(loginDelegateChannel.toLoginType())
        } else {
            trySilentLogin()
        }
    }

    private fun trySilentLogin() {
        // In publication builds the whole silent chain is skipped and the switch-account screen
        // opens at once.
        if (SDKConfig.isPublication) {
            showSwitchAccount()
            return
        }
        val lastAutoLoginUser = AutoLoginUtil.lastAutoLoginUser
        // 上次有登录并且需要自动登录需要尝试自动登录
        if (lastAutoLoginUser != null && AutoLoginUtil.autoLoginEnabled()) {
            LLog.i(TAG, "try auto login with user: ${lastAutoLoginUser.appUid}")
            // A token-invalid GeneralException still falls back to PGS or quick login, passing
            // isTokenInvalid so a toast is shown if that fallback cannot start; any other error
            // goes straight to switch-account.
            tryAutoLogin(lastAutoLoginUser) { e, _ ->
                if (e is GeneralException && ErrorUtils.isTokenInvalidError(e.errCode)) {
                    // 自动登录失败
                    LLog.e(TAG, "auto login failed: invalid token")
                    tryPGSOrQuickLogin(lastAutoLoginUser, isTokenInvalid = true)
                } else {
                    LLog.e(TAG, "auto login failed", e)
                    showSwitchAccount()
                }
            }
        } else {
            LLog.i(TAG, "skip auto login because user is null or auto login is disabled")
            // lastAutoLoginUser may be null here and is passed on as is.
            tryPGSOrQuickLogin(lastAutoLoginUser)
        }
    }

    /*
     * 尝试自动登录
     */
    private fun tryAutoLogin(user: AutoLoginUser, onLoginFail: (Throwable, AutoLoginUser?) -> Unit) {
        // Success is reported as TYPE_AUTO_LOGIN rather than the params type, and bind failures
        // are ignored on this path.
        val loginApi = Login(
                this@AutoLoginActivity,
                lifecycleScope,
                onLoginSuccess = { loggedInUser, _ -> onLoginSuccess(loggedInUser, LoginType.TYPE_AUTO_LOGIN) },
                onLoginFail = { e, _, userInfo -> onLoginFail(e, userInfo) },
                onReqCancel = { e, _ -> onLoginCancel(e) },
                onSwitchAccount = { e, _ -> onSwitchAccount(e) },
                onBindFail = { _: GeneralException, _: IAccountParams -> },
        )
        // Runs in lifecycleScope, so the auto-login call is cancelled if the activity is destroyed
        // first.
        lifecycleScope.launch {
            loginApi.tryAutoLogin(user)
        }
    }

    /**
     * PGS or 游客登录
     */
    private fun tryPGSOrQuickLogin(user: AutoLoginUser?, isTokenInvalid: Boolean = false) {
        val loginApi = Login(
            this@AutoLoginActivity,
            lifecycleScope,
            onLoginSuccess = { loggedInUser, params -> onLoginSuccess(loggedInUser, params.type) },
            onLoginFail = { e, params: IAccountParams, _ ->
                LLog.e(TAG, "pgs or quick login failed: type = ${params.type}", e)
                showSwitchAccount()
            },
            onReqCancel = { e, _ -> onLoginCancel(e) },
            onSwitchAccount = { e, _ -> onSwitchAccount(e) },
            onBindFail = { _: GeneralException, _: IAccountParams ->
                LLog.re(TAG, "pgs or quick callback onLoginBind")
            },
        )
        // A true result means a login was started and its callbacks decide what follows; false
        // means nothing started, so this method must end the flow itself.
        val hasNext = PgsOrQuickLogin.tryPgsOrQuickLogin(loginApi, user, false)
        if (!hasNext) {
            // tryPGSOrQuickLogin没有发起登录,自动登录失败,需要展示Toast信息
            if (isTokenInvalid) {
                Toasts.show(this, R.string.lilith_sdk_account_token_invalid)
            }
            showSwitchAccount()
        }
    }

    /*
     * 渠道登录
     */
    private fun tryChannelLogin(loginType: LoginType, disableQuickLogin: Boolean = false) {
        // onSwitchAccount retries the same channel with quick login disabled, reLogin retries it
        // with quick login allowed, and auth failures go to authFail.
        val loginApi: Login = Login(
            this@AutoLoginActivity,
            lifecycleScope,
            onLoginSuccess = { loggedInUser, params -> onLoginSuccess(loggedInUser, params.type) },
            onLoginFail = { e, params: IAccountParams, _ ->
                LLog.re(TAG, "channel login failed: type = ${params.type}", e)
                if (getErrCode(e) == -9) {
                    // Error code -9 is treated as a cancel, so no failure is reported and
                    // onDestroy later sends the -6 notification unless aborted.
                    onLoginCancel(e)
                } else {
                    // Every other channel error reaches listeners with the login type taken from
                    // params.
                    onLoginFail(params.type, getErrCode(e))
                }
            },
            onReqCancel = { e, _ -> onLoginCancel(e) },
            onSwitchAccount = { _, _ ->
                tryChannelLogin(loginType, true)
            },
            onBindFail = { _, _ ->
                LLog.re(TAG, "Channel login callback onLoginBind")
            },
            authFail = ::authFail,
            reLogin = {
                LLog.d(TAG, "reLogin: $loginType")
                tryChannelLogin(loginType, false)
            }
        )
        // 禁用快速登录时传入标记位 4
        loginApi.loginThirdParty(loginType, if (disableQuickLogin) 4 else 0)
    }

    private fun onLoginSuccess(user: User, type: LoginType) {
        loginResult = true
        // All SDK activities are closed before listeners are notified.
        BaseActivity.finishAll()
        AccountNotification.notifyLoginSuccess(AccountNotification.LoginScene.LOGIN, user, type)
    }

    private fun onLoginFail(type: LoginType, errCode: Int) {
        // Marking loginResult here keeps onDestroy from sending a second failure after this one.
        loginResult = true
        BaseActivity.finishAll()
        AccountNotification.notifyLoginFail(AccountNotification.LoginScene.LOGIN, type, errCode)
    }

    private fun onLoginCancel(e: Throwable) {
        // loginResult is left false, so a cancel ends with onDestroy sending the -6 failure unless
        // the abort watcher fired.
        BaseActivity.finishAll()
    }

    private fun onSwitchAccount(e: Throwable) {
        try {
            val loginDelegateChannel = ChannelServiceFactory.getInstance().loginDelegateChannel
            if (loginDelegateChannel != null) {
                // Auto login is turned off before the channel login is retried with quick login
                // disabled.
                AutoLoginUtil.disableAutoLogin()
                tryChannelLogin(loginDelegateChannel.toLoginType(), true)
            } else {
                showSwitchAccount()
            }
        } catch (e: Exception) {
            // Errors are only logged, leaving the activity in whatever state it was in.
            LLog.w(TAG, "onSwitchAccount: error!", e)
        }
    }

    private fun authFail(e: Throwable, type: LoginType) {
        LLog.w(TAG, "channel login auth fail: type = $type", e)
        // CancellationException leads to cancel, a GeneralException with code -20 restarts the
        // silent chain, and anything else is reported as a failure of the given type.
        when (e) {
            is CancellationException -> { onLoginCancel(e) }
            is GeneralException -> {
                if (e.errCode == -20) {
                    // enableAccountPicker is already false from startLogin, so if this silent
                    // chain ends at switch-account the account picker stays disabled.
                    trySilentLogin()
                } else {
                    onLoginFail(type, getErrCode(e))
                }
            }
            else -> {
                onLoginFail(type, getErrCode(e))
            }
        }
    }

    private fun showSwitchAccount() {
        // Set before navigating and finishing, so onDestroy sends no cancel notification for this
        // exit.
        loginResult = true
        AccountNavigator.showSwitchAccount(
            this,
            AccountNavigator.SwitchAccountOptions(
                showBack = false,
                enablePicker = enableAccountPicker && AutoLoginUtil.loginAccountListEnabled()
            )
        )
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (abortWatcher.aborted) {
            LLog.d(TAG, "skip cancel notify: login aborted by sdk")
        } else if (!loginResult) {
            LLog.d(TAG, "auto login send login cancel")
            AccountNotification.notifyLoginFail(AccountNotification.LoginScene.LOGIN, LoginType.TYPE_AUTO_LOGIN, -6)
        }
    }

    /**
     * Back presses are ignored so the flow cannot be dismissed while a login is pending.
     */
    override fun onBackPressed() {}

}
