/*
 * Builds an AuthProcessor for each parameter type. Each one validates and converts its parameters
 * into a mutable request map, then runs it through DefaultAuthInterceptors. loginAsync runs a
 * processor on the main-thread scope and turns the response or any error into a CallResult for the
 * callback. Cancelling the returned Task cancels both the holder and the coroutine.
 */
package com.galnotra.sdk.account.base.auth

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.base.InterceptorChain
import com.galnotra.sdk.account.domestic.params.LoginBindAuthParams
import com.galnotra.sdk.account.domestic.params.OneKeyLoginParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.interfaces.bean.authParamsInfo
import com.galnotra.sdk.account.interfaces.bean.loginStrategy
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.cancellableTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 按参数转换请求，经 [DefaultAuthInterceptors] 发出
 */
private fun <P : IAccountParams> authProcessor(
    loginTypeOf: (P) -> LoginType = { it.type },
    converter: AuthParamsConverter<P>,
): AuthProcessor<P> = AuthProcessor { action, params, context ->
    val request = AuthRequest(action, loginTypeOf(params), converter.convert(params, context).toMutableMap())
    // The converted map is copied into a mutable map so interceptors can add parameters such as
    // app_id, type and app_uid.
    InterceptorChain(DefaultAuthInterceptors, context).proceed(request)
}

val emailAuthProcessor: AuthProcessor<EmailLoginParams> = authProcessor(converter = EmailAuthParamsConverter)

/**
 * Blank phone or code fails with 40000011. The trimmed phone is sent as both account and
 * player_id, and the code as pass, with login_mode 1.
 */
val phoneAuthProcessor: AuthProcessor<PhoneParams> = authProcessor(converter = { params, _ ->
    if (params.phoneNumber.isBlank() || params.code.isBlank()) {
        throw GeneralException(40000011, "phone or code cannot be null")
    }
    mapOf(
        "account" to params.phoneNumber.trim(),
        "player_id" to params.phoneNumber.trim(),
        "pass" to params.code.trim(),
        "login_mode" to "1",
    )
})

/**
 * The one-key token goes in as pass with login_mode 2, untrimmed.
 */
val mnoAuthProcessor: AuthProcessor<OneKeyLoginParams> = authProcessor(converter = { params, _ ->
    if (params.token.isBlank()) throw GeneralException(40000011, "one key token cannot be null")
    mapOf("pass" to params.token, "login_mode" to "2")
})

private fun thirdPartyInfo(params: IAccountParams, context: AuthContext): Map<String, String> {
    // Stores the strategy on the shared context, where GetThirdPartyNickNameInterceptor reads it
    // after the server responds.
    context.loginStrategy = params.loginStrategy
    return params.authParamsInfo ?: throw GeneralException(40000011, "authorization params cannot be null")
}

val thirdPartyAuthProcessor: AuthProcessor<IAccountParams> = authProcessor(converter = ::thirdPartyInfo)

/**
 * Starts from the pre-auth third-party info and adds phone, code and phone_token only when each
 * one is non-null.
 */
val loginBindAuthProcessor: AuthProcessor<LoginBindAuthParams> = authProcessor(converter = { params, context ->
    val map = thirdPartyInfo(params.preAuthParams, context).toMutableMap()
    params.phoneNumber?.let { map["phone"] = it.trim() }
    params.code?.let { map["code"] = it.trim() }
    params.phoneToken?.let { map["phone_token"] = it }
    map
})

/**
 * 自动登录：使用参数中的用户，没有时使用上次自动登录的用户
 */
val autoLoginAuthProcessor: AuthProcessor<AutoLoginParams> = AuthProcessor { action, params, context ->
    val user: User = params.user
        ?: AutoLoginUtil.lastAutoLoginUser?.let { User(it.appUid, it.appToken, it.loginType) }
        ?: throw GeneralException(40000011, "no auto login user")
    // type and auth_type are fixed to auto login here. CommonParamsAuthInterceptor uses
    // putIfAbsent, so it leaves them, and LoginHandler picks cmd 8 from them.
    val map = mutableMapOf(
        "app_uid" to user.appUid.toString(),
        "app_token" to user.appToken,
        "type" to LoginType.TYPE_AUTO_LOGIN.loginType.toString(),
        "auth_type" to LoginType.TYPE_AUTO_LOGIN.authType.toString(),
        "session_id" to params.sessionId.toString(),
    )
    // The request's loginType is the saved user's type rather than auto login. callLogin passes it
    // on so the restored user keeps it.
    InterceptorChain(DefaultAuthInterceptors, context).proceed(AuthRequest(action, user.loginType, map))
}

/**
 * 游客登录
 */
val quickLoginAuthProcessor: AuthProcessor<AutoLoginParams> = authProcessor(
    loginTypeOf = { LoginType.TYPE_QUICK_LOGIN },
    converter = { _, _ -> emptyMap() },
)

/**
 * 执行登录流程，结果在主线程送达 [callback]；取消任务后不再回调
 */
fun <P : IAccountParams> loginAsync(
    activity: Activity?,
    params: P,
    callback: ResultCallback<User, ExtraInfo>?,
    authTask: AuthProcessor<P>,
    authAction: AuthAction = AuthAction.LOGIN,
): Task {
    val holder = ValueHolderTask(callback)
    // MainScope runs on the main thread, so the callback is called there.
    val job = MainScope().launch {
        val result = try {
            val response = authTask.process(authAction, params, AuthContext(activity))
            // A response without a user is reported as error 10021010.
            val user = response.user ?: throw GeneralException(10021010, "login user empty")
            CallResult.Success(user)
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than reported, so a cancelled task gets no error
            // callback.
            throw e
        } catch (e: GeneralException) {
            // Only ExtraInfo extras, such as those built by the forbidden and cancelling
            // interceptors, are passed on. A raw server JSON extra becomes null.
            errorResult(e.errCode, e.errMsg, e.extra as? ExtraInfo)
        } catch (e: Throwable) {
            LLog.re("loginAsync", "login fail", e)
            errorResult(-1, e.message ?: "", null)
        }
        // The callback comes from the holder, so it is skipped when the holder has no value.
        holder.value?.onComplete(result)
    }
    return cancellableTask {
        holder.cancel()
        job.cancel()
    }
}

/**
 * 失败时 extra 可能为空
 */
@Suppress("UNCHECKED_CAST")
private fun errorResult(code: Int, msg: String, extra: ExtraInfo?): CallResult<User, ExtraInfo> =
    CallResult.Error(code, msg, extra) as CallResult<User, ExtraInfo>
