/*
 * Runs the login paths that login pages share: auto login with a saved account, login with given
 * params, and third-party login that may reuse the last saved account before authorizing. login
 * and loginThirdParty launch in the page's scope, while tryAutoLogin suspends its caller. Success
 * goes to onLoginSuccess. doLogin failures go through LoginErrorHelper, which picks the page
 * callback, whereas tryAutoLogin failures go straight to onLoginFail. Only login and
 * loginThirdParty emit outcomes into results.
 */
package com.galnotra.sdk.account.ui.login

import android.app.Activity
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams
import com.galnotra.sdk.account.authorize
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.loginOrRegister
import com.galnotra.sdk.account.ui.LoginErrorHelper
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * 登录页面共用的登录流程：自动登录、给定参数登录与第三方授权后登录。
 * 登录错误交给 LoginErrorHelper 处理（提示、切换账号、绑定等），结果经各回调告知页面
 */
class Login(
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val onLoginSuccess: (User, IAccountParams) -> Unit,
    private val onLoginFail: (Throwable, IAccountParams, AutoLoginUser?) -> Unit,
    private val onReqCancel: (Throwable, IAccountParams) -> Unit,
    private val onSwitchAccount: (Throwable, IAccountParams) -> Unit,
    private val onBindFail: (GeneralException, IAccountParams) -> Unit,
    private val authFail: (Throwable, LoginType) -> Unit = { _, _ -> },
    private val reLogin: () -> Unit = {},
) {
    // Looked up on every access rather than cached, and cast to ILogin or IAuthorization at each
    // use.
    private val accountService: AccountService
        get() = ServiceManager.getInstance().require(AccountService::class.java, null)

    /**
     * 每次 [login] / [loginThirdParty] 登录请求的结果（参数，是否成功），供登录漏斗上报
     */
    val results = MutableSharedFlow<Pair<IAccountParams, Boolean>>(extraBufferCapacity = 8)

    /**
     * 用保存的账号自动登录；失败时直接交给 onLoginFail，由页面决定下一步
     */
    suspend fun tryAutoLogin(user: AutoLoginUser) {
        // tryAutoLogin emits nothing into results; a failure passes the saved user along so the
        // page can decide the next step.
        val params = autoLoginParams(user)
        val loggedIn = try {
            (accountService as ILogin).loginOrRegister(activity, params)
        } catch (e: Exception) {
            onLoginFail(e, params, user)
            return
        }
        onLoginSuccess(loggedIn, params)
    }

    fun login(params: IAccountParams) {
        // Returns at once; the outcome arrives through the callbacks and results.
        scope.launch { doLogin(params) }
    }

    /**
     * 第三方登录：上次用这种方式登录且允许自动登录时先用保存的账号登录，否则（或 from 带
     * [FLAG_DISABLE_AUTO_LOGIN] 时）先授权再登录。授权失败交给 authFail
     */
    fun loginThirdParty(loginType: LoginType, from: Int = 0) {
        scope.launch {
            val lastUser = AutoLoginUtil.lastAutoLoginUser
            // Example: from = 4 gives 4 and 4 = 4, so the saved account is skipped. from = 0
            // allows it when auto login is enabled and the last saved user logged in with this
            // same loginType.
            if (from and FLAG_DISABLE_AUTO_LOGIN == 0 && AutoLoginUtil.autoLoginEnabled()
                && lastUser != null && lastUser.loginType == loginType
            ) {
                val params = autoLoginParams(lastUser)
                try {
                    val autoUser = (accountService as ILogin).loginOrRegister(activity, params)
                    // Only this saved-account path emits success here; the authorized path emits
                    // inside doLogin.
                    results.tryEmit(params to true)
                    onLoginSuccess(autoUser, params)
                    return@launch
                } catch (e: Exception) {
                    // A failed saved-account login emits nothing and falls through to a fresh
                    // authorization.
                    LLog.w(TAG, "auto login with $loginType failed, authorize again", e)
                }
            }
            // Authorization failures bypass LoginErrorHelper and results; only authFail sees them.
            val authParams = try {
                (accountService as IAuthorization).authorize(activity, loginType)
            } catch (e: Exception) {
                authFail(e, loginType)
                return@launch
            }
            // The authorization params are wrapped in the region's third-party params type, chosen
            // by SDKConfig.isForeign.
            doLogin(
                if (SDKConfig.isForeign) ThirdAbroadParams(type = loginType, authParams = authParams)
                else DomesticThirdPartyParams(loginType, authParams)
            )
        }
    }

    private suspend fun doLogin(params: IAccountParams) {
        val loggedIn = try {
            (accountService as ILogin).loginOrRegister(activity, params)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // False is recorded before LoginErrorHelper runs and stays recorded even if the
            // helper's onLoginSuccess path is taken later.
            results.tryEmit(params to false)
            // Each helper outcome is adapted to the matching page callback with the same params;
            // onLoginFail gets a null saved user here.
            LoginErrorHelper.handleLoginError(
                activity = activity, e = e, params = params,
                onLoginSuccess = { onLoginSuccess(it, params) },
                onLoginFail = { onLoginFail(it, params, null) },
                onLoginCancel = { onReqCancel(it, params) },
                onSwitchAccount = { onSwitchAccount(it, params) },
                onLoginBind = { onBindFail(it, params) },
                onReLogin = reLogin
            )
            return
        }
        results.tryEmit(params to true)
        onLoginSuccess(loggedIn, params)
    }

    // Builds the region's auto login params from the saved uid, token and login type.
    private fun autoLoginParams(user: AutoLoginUser): AutoLoginParams =
        (if (SDKConfig.isForeign) AbroadAutoLoginParams() else DomesticAutoLoginParams()).also {
            it.user = User(user.appUid, user.appToken, user.loginType)
        }

    companion object {
        private const val TAG = "Login"

        /**
         * 不用保存的账号登录
         */
        const val FLAG_DISABLE_AUTO_LOGIN = 4
    }
}
