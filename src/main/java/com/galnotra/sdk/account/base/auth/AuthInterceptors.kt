/*
 * Defines the interceptors that an auth request passes through, ending with
 * callServerAuthInterceptor, which sends the request and suspends until an observer reports the
 * result. The outer interceptors add request parameters before calling proceed: the login user for
 * binding, and preset account values with app id and type. Others catch server errors on the way
 * back and turn them into errors that carry ExtraInfo. The server layer turns each failure into a
 * GeneralException whose extra is the server JSON, and extraJson reads it from there. AuthContext
 * carries the login strategy that the nickname interceptor reads after the response returns.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.handler.BindHandler
import com.galnotra.sdk.account.base.handler.LoginHandler
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.base.observer.BindObserver
import com.galnotra.sdk.account.base.observer.LoginObserver
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.ServerErrorMsg
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

private typealias AuthChain = Chain<AuthRequest, AuthResponse, AuthContext>

/**
 * 登录方式不需要插件（邮箱、手机、自动、游客）时直接放行，否则检查插件开关与配置
 */
class CheckLoginTypeAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {

    // Types that need no login plugin. Any other type must be enabled in LoginPluginManager.
    private val builtInTypes = setOf(
        LoginType.TYPE_NONE,
        LoginType.TYPE_QUICK_LOGIN,
        LoginType.TYPE_AUTO_LOGIN,
        LoginType.TYPE_EMAIL_LOGIN,
        LoginType.TYPE_LILITH_LOGIN,
        LoginType.TYPE_MOBILE_LOGIN,
    )

    override suspend fun intercept(request: AuthRequest, chain: AuthChain): AuthResponse {
        val type = request.loginType
        // The params check lets auto login through even when the request's loginType is the saved
        // user's type. For example, autoLoginAuthProcessor puts type = auto login into params and
        // passes a third-party login type as loginType.
        if (request.params["type"] == LoginType.TYPE_AUTO_LOGIN.loginType.toString() || type in builtInTypes) {
            return chain.proceed(request)
        }
        val pluginManager = LoginPluginManager.instance
        // A disabled plugin stops the chain with error 10020016 before anything is sent.
        if (!pluginManager.isLoginEnabled(type)) {
            throw GeneralException(10020016, "$type disabled")
        }
        return chain.proceed(request)
    }
}

/**
 * 绑定需要当前登录用户：带上其 app_uid / app_token
 */
class BindPreAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: AuthChain): AuthResponse {
        // LOGIN and LOGIN_BIND pass through unchanged. Only BIND needs a login user, and without
        // one the chain fails with 10021011.
        if (request.action == AuthAction.BIND) {
            val user = UserManager.getInstance().currentUser
                ?: throw GeneralException(10021011, "no login user to bind")
            request.params["app_uid"] = user.appUid.toString()
            request.params["app_token"] = user.appToken
        }
        return chain.proceed(request)
    }
}

/**
 * 通用参数：预置的账号参数、app_id、登录方式（已有的值不覆盖）
 */
class CommonParamsAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: AuthChain): AuthResponse {
        val params = request.params
        // putIfAbsent keeps values already placed by a processor or an earlier interceptor. For
        // example, autoLoginAuthProcessor's type and auth_type for auto login are not replaced by
        // the request's loginType.
        for ((key, value) in PresetDataManager.getPresetData(LLHLogPresetDataType.ACCOUNT)) {
            params.putIfAbsent(key, value)
        }
        params.putIfAbsent("app_id", SDKConfig.configParams.appId)
        params.putIfAbsent("type", request.loginType.loginType.toString())
        params.putIfAbsent("auth_type", request.loginType.authType.toString())
        return chain.proceed(request)
    }
}

/**
 * Server failures carry the response JSON as extra (see serverError). Any other extra gives null.
 */
private fun extraJson(e: GeneralException): JSONObject? = e.extra as? JSONObject

/**
 * 用户被封禁（11006）：记下被封的 uid，错误带上 appUid
 */
class UserForbiddenInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: AuthChain): AuthResponse {
        try {
            return chain.proceed(request)
        } catch (e: GeneralException) {
            // Any other error code passes through untouched.
            if (e.errCode != 11006) throw e
            // A missing extra or a missing app_uid gives 0, because optLong returns 0 when the key
            // is absent.
            val appUid = extraJson(e)?.optLong("app_uid") ?: 0L
            AccountHelper.initUserForbiddenAppUid(appUid)
            // The replacement keeps the code and message, swaps the extra for ExtraInfo so
            // loginAsync can read it, and keeps the original as the cause.
            throw GeneralException(e.errCode, e.errMsg, ExtraInfo(mapOf("appUid" to appUid)), e)
        }
    }
}

/**
 * 账号注销中（11030）：记下待激活的账号，错误带上 appUid 与注销结束时间
 */
class UserCancellingAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: AuthChain): AuthResponse {
        try {
            return chain.proceed(request)
        } catch (e: GeneralException) {
            if (e.errCode != 11030) throw e
            // The app uid, token and login type are recorded so the account can be activated
            // later. A missing extra gives appUid 0 and a null token and end time.
            val extra = extraJson(e)
            val appUid = extra?.optLong("app_uid") ?: 0L
            AccountHelper.initActiveAccountAppUidAndToken(appUid, extra?.optString("app_token"), request.loginType)
            throw GeneralException(
                e.errCode, e.errMsg,
                ExtraInfo(mapOf("appUid" to appUid, "endTime" to extra?.optString("end_time"))),
                e
            )
        }
    }
}

/**
 * 第三方登录成功后，用登录策略给出的名称作为用户名
 */
class GetThirdPartyNickNameInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: AuthChain): AuthResponse {
        val response = chain.proceed(request)
        // The strategy was put on the context by thirdPartyInfo when the parameters were
        // converted. For non-third-party requests it is normally absent, so nothing changes.
        val name = chain.context.loginStrategy?.loginName
        val user = response.user
        // The strategy's name is applied only when the server user has no name of its own.
        if (user != null && !name.isNullOrEmpty() && user.name.isNullOrEmpty()) {
            user.setName(name)
        }
        return response
    }
}

/**
 * The message comes from the ServerErrorMsg table, or is empty for unknown codes. The whole server
 * result is kept as extra.
 */
private fun serverError(errorCode: Int, result: JSONObject?): GeneralException =
    GeneralException(errorCode, ServerErrorMsg[errorCode] ?: "", result)

/**
 * 最内层：登录 / 绑定请求交给 LoginHandler / BindHandler，等待其观察者收到结果
 */
val callServerAuthInterceptor: Interceptor<AuthRequest, AuthResponse, AuthContext> =
    object : Interceptor<AuthRequest, AuthResponse, AuthContext> {
        // This interceptor never calls proceed, so it must be last in the list or later
        // interceptors are never reached.
        override suspend fun intercept(request: AuthRequest, chain: AuthChain): AuthResponse {
            LLog.d("callServerAuth", "${request.action} ${request.loginType}")
            return when (request.action) {
                AuthAction.BIND -> callBind(request)
                AuthAction.LOGIN, AuthAction.LOGIN_BIND -> callLogin(request)
            }
        }
    }

/**
 * Suspends until the next LoginObserver callback. Success returns the server JSON, or an empty
 * one, plus the current user that LoginHandler saved before notifying. Failure resumes with
 * serverError.
 */
private suspend fun callLogin(request: AuthRequest): AuthResponse = suspendCancellableCoroutine { cont ->
    val observer = object : LoginObserver() {
        override fun onSuccess(logMsgType: Int, params: Map<String, String>?, result: JSONObject?) {
            // The observer removes itself on the first callback. The isActive check skips resuming
            // a continuation that has already been cancelled.
            Observables.getInternal().deleteObserver(this)
            if (cont.isActive) cont.resume(AuthResponse(result ?: JSONObject(), UserManager.getInstance().currentUser))
        }

        override fun onFail(errorCode: Int, params: Map<String, String>?, result: JSONObject?) {
            Observables.getInternal().deleteObserver(this)
            if (cont.isActive) cont.resumeWithException(serverError(errorCode, result))
        }
    }
    // The observer is registered before the request is sent, so a fast response cannot arrive
    // before anyone listens.
    Observables.getInternal().addObserver(observer)
    cont.invokeOnCancellation { Observables.getInternal().deleteObserver(observer) }
    // LoginHandler.onReceive prefers this name over the type in params when it builds the user.
    // For auto login, the stored user therefore keeps the saved user's own login type.
    request.extra.putString(LoginHandler.EXTRA_USER_LOGIN_TYPE, request.loginType.name)
    HandlerFactory.get(LoginHandler::class.java).login(null, request.params, request.extra)
}

/**
 * Same pattern as callLogin, but for BindHandler. The returned user is whoever is current after
 * binding.
 */
private suspend fun callBind(request: AuthRequest): AuthResponse = suspendCancellableCoroutine { cont ->
    val observer = object : BindObserver() {
        override fun onSuccess(msgType: Int, params: Map<String, String>?, result: JSONObject?) {
            Observables.getInternal().deleteObserver(this)
            if (cont.isActive) cont.resume(AuthResponse(result ?: JSONObject(), UserManager.getInstance().currentUser))
        }

        override fun onFail(errorCode: Int, params: Map<String, String>?, result: JSONObject?) {
            Observables.getInternal().deleteObserver(this)
            if (cont.isActive) cont.resumeWithException(serverError(errorCode, result))
        }
    }
    Observables.getInternal().addObserver(observer)
    cont.invokeOnCancellation { Observables.getInternal().deleteObserver(observer) }
    HandlerFactory.get(BindHandler::class.java).accountBind(request.params, request.extra)
}
