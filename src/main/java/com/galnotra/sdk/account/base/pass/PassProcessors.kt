/*
 * Runs password requests through a short chain: CaptchaInterceptor, then
 * callServerPassInterceptor. The server interceptor registers a ResetPassObserver bound to the
 * continuation, sends the request through ResetPassHandler by action, and suspends.
 * passParamsProcessor requires a password. For WITH_LOGIN it adds the current user's uid and
 * token; otherwise it requires an account and code. changePassProcessor requires an account and
 * the old and new passwords. Every password is hashed by md5Pass before it enters the map, and
 * each map starts with the configured app id.
 */
package com.galnotra.sdk.account.base.pass

import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.InterceptorChain
import com.galnotra.sdk.account.base.handler.ResetPassHandler
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.util.EncryptUtils
import com.galnotra.sdk.core.async.GeneralException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 最内层：发送重置密码请求，等待 ResetPassObserver 的结果
 */
internal val callServerPassInterceptor = object : Interceptor<PassRequest, PassResponse, PassContext> {
    override suspend fun intercept(
        request: PassRequest,
        chain: Chain<PassRequest, PassResponse, PassContext>
    ): PassResponse = suspendCancellableCoroutine { cont ->
        val observer = OneTimeResetPassObserver(cont)
        // The observer is added before the request is sent, and removed if the coroutine is
        // cancelled first.
        Observables.getInternal().addObserver(observer)
        cont.invokeOnCancellation { Observables.getInternal().deleteObserver(observer) }
        val handler = HandlerFactory.get(ResetPassHandler::class.java)
        when (request.action) {
            PassAction.WITH_CODE -> handler.resetPasswordWithCode(request.params)
            PassAction.WITH_PASS -> handler.resetPasswordWithPass(request.params)
            PassAction.WITH_LOGIN -> handler.resetPasswordWithLogin(request.params)
        }
    }
}

/**
 * The server interceptor never calls proceed, so it must stay last.
 */
private val passInterceptors: List<Interceptor<PassRequest, PassResponse, PassContext>> =
    listOf(CaptchaInterceptor(), callServerPassInterceptor)

/**
 * A fixed suffix is appended before hashing. A null result from EncryptUtils fails with 40000011.
 */
private fun md5Pass(pass: String): String =
    EncryptUtils.encryptMD5(pass + "PassHandler") ?: throw GeneralException(40000011, "encrypt fail", null)

/**
 * Each call returns a new map, so requests never share parameters.
 */
private fun commonPassParams(): MutableMap<String, String> =
    mutableMapOf("app_id" to SDKConfig.configParams.appId)

/**
 * 设置 / 找回密码：带验证码时用验证码（330），否则用当前登录用户（335）
 */
internal val passParamsProcessor = PassProcessor<PassParams> { action, params, context ->
    val password = params.password
    if (password.isNullOrBlank()) throw GeneralException(40000011, "password cannot be null", null)
    val map = commonPassParams()
    map["pass"] = md5Pass(password)
    when (action) {
        // WITH_LOGIN fails with 40000011 when nobody is logged in.
        PassAction.WITH_LOGIN -> {
            val user = UserManager.getInstance().currentUser
                ?: throw GeneralException(40000011, "no login user", null)
            map["app_uid"] = user.appUid.toString()
            map["app_token"] = user.appToken
        }
        else -> {
            val account = params.account
            val code = params.code
            // WITH_CODE and WITH_PASS both take this branch and need a non-blank account and code.
            if (account.isNullOrBlank() || code.isNullOrBlank()) {
                throw GeneralException(40000011, "account or code cannot be null", null)
            }
            map["account"] = account.trim()
            map["code"] = code.trim()
        }
    }
    InterceptorChain(passInterceptors, context).proceed(PassRequest(action, map))
}

/**
 * 用旧密码修改密码（331）
 */
internal val changePassProcessor = PassProcessor<ChangePassParams> { action, params, context ->
    val account = params.account
    val oldPassword = params.oldPassword
    val newPassword = params.newPassword
    // All three values must be non-blank, otherwise the call fails with 40000011 before any
    // hashing.
    if (account.isNullOrBlank() || oldPassword.isNullOrBlank() || newPassword.isNullOrBlank()) {
        throw GeneralException(40000011, "params cannot be null", null)
    }
    val map = commonPassParams()
    map["account"] = account.trim()
    // Both passwords are hashed the same way, so the server compares hashes.
    map["old_pass"] = md5Pass(oldPassword)
    map["pass"] = md5Pass(newPassword)
    InterceptorChain(passInterceptors, context).proceed(PassRequest(action, map))
}
