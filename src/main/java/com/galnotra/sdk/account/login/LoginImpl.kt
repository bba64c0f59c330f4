/*
 * Entry point for login or registration: picks an auth processor from the runtime type of the
 * params and hands the request to the shared loginAsync. The caller's callback is first wrapped by
 * onMainThread, and each branch receives that wrapped callback instead of the original. Auto-login
 * params are forwarded to AutoLoginImpl, which applies its own fallbacks, and unknown param types
 * get error 10020016.
 */
package com.galnotra.sdk.account.login

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams
import com.galnotra.sdk.account.base.auth.AuthAction
import com.galnotra.sdk.account.base.auth.emailAuthProcessor
import com.galnotra.sdk.account.base.auth.loginAsync
import com.galnotra.sdk.account.base.auth.loginBindAuthProcessor
import com.galnotra.sdk.account.base.auth.mnoAuthProcessor
import com.galnotra.sdk.account.base.auth.phoneAuthProcessor
import com.galnotra.sdk.account.base.auth.thirdPartyAuthProcessor
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.domestic.params.LoginBindAuthParams
import com.galnotra.sdk.account.domestic.params.OneKeyLoginParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.onMainThread

/**
 * 注册登录
 */
internal object LoginImpl : ILogin {

    /**
     * 开放接口登录注册
     */
    override fun loginOrRegister(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        // Any exception thrown while dispatching is logged and turned into EmptyTask, and the
        // callback is not notified in that case.
        return try {
            LLog.reportTraceLog(TAG, "loginOrRegister, activity = $activity, params = $params, type = ${params?.type}")
            // Null when no callback was given, and the branches then receive null.
            val safeCallback = callback?.onMainThread()
            // Branches are tested in order, so a params object matching several types takes the
            // first matching branch, starting with AutoLoginParams.
            when (params) {
                is AutoLoginParams -> AutoLoginImpl.loginOrRegister(activity, params, safeCallback)
                is EmailLoginParams -> {
                    loginAsync(activity, params, safeCallback, emailAuthProcessor)
                }

                is PhoneParams -> loginAsync(activity, params, safeCallback, phoneAuthProcessor)

                is OneKeyLoginParams -> loginAsync(activity, params, safeCallback, mnoAuthProcessor)
                is ThirdAbroadParams -> loginAsync(activity, params, safeCallback, thirdPartyAuthProcessor)

                is DomesticThirdPartyParams -> loginAsync(activity, params, safeCallback, thirdPartyAuthProcessor)
                is LoginBindAuthParams -> {
                    // Login-bind is the only path that passes an explicit AuthAction; the other
                    // calls rely on the default value of loginAsync.
                    loginAsync(
                        activity = activity,
                        params = params,
                        callback = safeCallback,
                        authTask = loginBindAuthProcessor,
                        authAction = AuthAction.LOGIN_BIND
                    )
                }

                else -> {
                    // Params of any other type, including null, are rejected with 10020016 and an
                    // empty task.
                    safeCallback?.onComplete(CallResult.Error(10020016, "", null))
                    EmptyTask
                }
            }
        } catch (e: Exception) {
            LLog.re(TAG, "loginOrRegister: fail", e)
            EmptyTask
        }
    }

    private const val TAG = "LoginImpl"
}
