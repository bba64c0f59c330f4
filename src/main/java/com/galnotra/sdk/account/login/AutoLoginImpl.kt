/*
 * Routes an auto-login request to one of several login paths and chains fallbacks between them.
 * When the build is not foreign, or when degrade is off, the request goes straight to the
 * auto-login processor. Quick-or-PGS params pick quick or PGS login directly. With degrade on, a
 * supplied or saved user is tried by auto login. A token-invalid error then sends quick-login
 * users to quick login and PGS users to PGS login, which itself falls back to quick login for
 * error codes outside a fixed list. Results are delivered through the caller's callback, and the
 * server logins started by the quick and PGS paths also report a login-funnel event.
 */
package com.galnotra.sdk.account.login

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams
import com.galnotra.sdk.account.abroad.bean.QuickOrPgsLoginParams
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams
import com.galnotra.sdk.account.base.auth.autoLoginAuthProcessor
import com.galnotra.sdk.account.base.auth.loginAsync
import com.galnotra.sdk.account.base.auth.quickLoginAuthProcessor
import com.galnotra.sdk.account.base.auth.thirdPartyAuthProcessor
import com.galnotra.sdk.account.base.impl.AuthorizationImpl
import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.ErrorUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * 海外auto login
 *
 */
internal object AutoLoginImpl : ILogin {

    private const val TAG = "AutoLogin"

    /**
     * Created on first use, so the authorization implementation is built only when a PGS login is
     * attempted.
     */
    private val authorization: IAuthorization by lazy {
        AuthorizationImpl()
    }

    /**
     * 开放接口登录注册
     */
    override fun loginOrRegister(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        // All three arguments must be present and params must be AutoLoginParams; otherwise the
        // else branch reports 40000011 to a non-null callback and returns EmptyTask.
        return if (activity != null && params is AutoLoginParams && callback != null) {
            // When SDKConfig.isForeign() is false, no fallback applies and the caller's params go
            // to auto login unchanged.
            if (!SDKConfig.isForeign()) {
                return doAutoLogin(activity, params, callback)
            }

            if (params is QuickOrPgsLoginParams) {
                // Quick-or-PGS params choose their path by type: quick login directly; otherwise
                // PGS with quick fallback when degrade is on, or PGS alone when it is off.
                if (params.type == LoginType.TYPE_QUICK_LOGIN) {
                    return doQuickLogin(activity, callback)
                }

                if (params.loginDegrade) {
                    return doPgsOrQuickLogin(activity, callback)
                }

                return doPgsLogin(activity, callback)
            }

            // Without degrade, auto login runs with the caller's params and its result passes
            // straight through.
            if (!params.loginDegrade) {
                return doAutoLogin(activity, params, callback)
            }

            // An explicit user wins; otherwise the last saved auto-login user is rebuilt from its
            // uid, token and login type.
            val user = params.user
                ?: AutoLoginUtil.lastAutoLoginUser?.let {
                    User(it.appUid, it.appToken, it.loginType)
                }

            // With no user to resume, the request falls back to PGS login, which may in turn
            // degrade to quick login.
            if (user == null) {
                return doPgsOrQuickLogin(activity, callback)
            }

            // When auto login is disabled, the saved token is not used: the user's login type
            // picks a fresh login, and any other type is reported as error 10020016.
            if (!AutoLoginUtil.autoLoginEnabled()) {
                return when (user.loginType) {
                    LoginType.TYPE_QUICK_LOGIN -> doQuickLogin(activity, callback)
                    LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> {
                        doPgsOrQuickLogin(activity, callback)
                    }

                    else -> {
                        callback.onComplete(
                            CallResult.Error(
                                10020016,
                                "",
                                null
                            )
                        )
                        EmptyTask
                    }
                }
            }

            // A new params object carries the resolved user, so the saved user is used even when
            // params.user was null.
            val abroadParams =
                AbroadAutoLoginParams().also {
                    it.loginDegrade = params.loginDegrade
                    it.sessionId = params.sessionId
                    it.user = user
                }
            doAutoLogin(activity, abroadParams) {
                // Only token-invalid errors trigger a fallback: for a quick-login user it becomes
                // quick login, and for a PGS user PGS-then-quick. The caller then receives that
                // login's result instead of this error.
                if (it is CallResult.Error && ErrorUtils.isTokenInvalidError(it.errCode)) {
                    when (user.loginType) {
                        LoginType.TYPE_QUICK_LOGIN -> {
                            LLog.i(TAG, "Auto login failed, fallback to quick login")
                            doQuickLogin(activity, callback)
                            return@doAutoLogin
                        }

                        LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> {
                            LLog.i(TAG, "Auto login failed, fallback to PGS login")
                            doPgsOrQuickLogin(activity, callback)
                            return@doAutoLogin
                        }

                        else -> {
                            // do nothing
                        }
                    }
                }

                // Successes, other errors, and token errors for other login types reach the caller
                // unchanged.
                callback.onComplete(it)
            }
        } else {
            callback?.onComplete(
                CallResult.Error(
                    40000011,
                    "params cannot be null, please check",
                    null
                ),
            )
            EmptyTask
        }
    }

    /**
     * 自动登录
     */
    private fun doAutoLogin(
        activity: Activity,
        params: AutoLoginParams,
        callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        // Shared by the direct and degrade paths; the degrade path passes a wrapping lambda so it
        // can inspect the result before the caller does.
        return loginAsync(
            activity = activity,
            params = params,
            callback = callback,
            authTask = autoLoginAuthProcessor
        )
    }

    private fun doPgsOrQuickLogin(
        activity: Activity,
        callback: ResultCallback<User, ExtraInfo>
    ): Task {
        // Runs PGS login with a wrapping callback, so its result is checked before the caller sees
        // it.
        return doPgsLogin(activity) {
            // For example, an error with code 11001 or 11005 goes to the caller, while a code not
            // in the list, such as 11100, starts quick login instead.
            if (it is CallResult.Error && shouldDegradeForPgsFail(it.errCode)) {
                LLog.i(TAG, "PGS login failed, fallback to quick login")
                doQuickLogin(activity, callback)
                return@doPgsLogin
            }
            callback.onComplete(it)
        }
    }

    /**
     * pgs登录
     */
    private fun doPgsLogin(
        activity: Activity,
        callback: ResultCallback<User, ExtraInfo>
    ): Task {
        // PGS login takes two steps: first authorize with Google Play Games Services to get auth
        // data, then exchange that data through loginAsync with the third-party processor.
        return authorization.authorize(
            activity,
            LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN,
        ) {
            when (it) {
                is CallResult.Success -> {
                    val loginParams = ThirdAbroadParams(
                        type = LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN,
                        authParams = it.data
                    )
                    // Reports a login-funnel event with success or fail status and the PGS login
                    // type before forwarding the result.
                    loginAsync(
                        activity = activity,
                        params = loginParams,
                        callback = {
                            FunnelTrace.newCrossMarketAction("login_funnel", "acc_login")
                                .putAttribute(
                                    "status",
                                    if (it is CallResult.Success) "success" else "fail"
                                )
                                .putAttribute("login_type", "${loginParams.type.loginType}")
                                .putAttribute("login_mode", "")
                                .report()
                            callback.onComplete(it)
                        },
                        authTask = thirdPartyAuthProcessor
                    )
                }

                is CallResult.Error -> {
                    // Authorization failures forward their code and message with no extra info; no
                    // funnel event is reported because the server login never started.
                    callback.onComplete(CallResult.Error(it.errCode, it.errMsg, null))
                }
            }
        }
    }

    private fun doQuickLogin(
        activity: Activity,
        callback: ResultCallback<User, ExtraInfo>
    ): Task {
        // Quick login has no separate authorization step; it goes straight to loginAsync with the
        // quick-login processor and reports the same funnel event as PGS.
        val loginParams = QuickOrPgsLoginParams(LoginType.TYPE_QUICK_LOGIN)
        return loginAsync(
            activity = activity,
            params = loginParams,
            callback = {
                FunnelTrace.newCrossMarketAction("login_funnel", "acc_login")
                    .putAttribute(
                        "status",
                        if (it is CallResult.Success) "success" else "fail"
                    )
                    .putAttribute("login_type", "${loginParams.type.loginType}")
                    .putAttribute("login_mode", "")
                    .report()
                callback.onComplete(it)
            },
            authTask = quickLoginAuthProcessor
        )
    }

    /**
     * Returns false for codes on which a PGS failure must not fall back to quick login, and true
     * for any other code; 11001 and the listed codes share the same outcome.
     */
    private fun shouldDegradeForPgsFail(errCode: Int): Boolean {
        return when (errCode) {
            11001 -> false
            11005,
            11006,
            11007,
            11027,
            11028,
            11029,
            11030,
            11201,
            11202,
            11203,
            11204 -> false

            else -> true
        }
    }
}
