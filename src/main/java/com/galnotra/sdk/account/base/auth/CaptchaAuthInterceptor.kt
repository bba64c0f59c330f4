/*
 * Wraps the rest of the auth chain and retries it after human verification. Each GeneralException
 * from proceed is classified by its code. For captcha codes, the error's JSON extra supplies
 * player_id, pass and login_mode for the request, a captcha is shown for the request's action, and
 * the parameters it returns are merged in before the chain runs again. Any other error is rethrown
 * unchanged. The interceptor needs a live Activity from the chain's AuthContext to show the
 * captcha.
 */
package com.galnotra.sdk.account.base.auth

import android.app.Activity
import android.widget.Toast
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.base.manager.CaptchaManager
import com.galnotra.sdk.biz.account.R
import com.galnotra.sdk.common.widget.CommonToast
import com.galnotra.sdk.core.async.GeneralException
import org.json.JSONObject

/**
 * 人机验证认证拦截器
 *
 * 职责：处理人机验证流程
 * - 捕获验证相关错误码
 * - 触发验证弹窗并获取人机验证参数
 * - 使用新的验证参数重新请求
 */
class CaptchaAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>,
    ): AuthResponse {
        // 捕获人机验证相关错误码，触发验证流程并重新请求
        var currentRequest = request

        // The loop has no retry count. It ends only when proceed returns, when an unhandled error
        // is rethrown, or when showing the captcha throws.
        while (true) {
            try {
                return chain.proceed(currentRequest)
            } catch (e: GeneralException) {
                // The activity is checked before the error code, so any GeneralException, even a
                // non-captcha one, becomes 10990107 once the activity is gone or destroyed.
                val activity = chain.context.activity
                    ?: throw GeneralException(10990107, "show captcha error, activity is null")
                if (handleCaptchaError(e, activity)) {
                    // The same request object is mutated on every round, so parameters from
                    // earlier rounds carry into later retries unless they are overwritten.
                    updateRequestParamsByResponse(currentRequest, e)
                    // 继续循环，使用更新后的 request 重新调用 chain
                    val originalResponse = e.extra as? JSONObject
                    val loginAction = when (currentRequest.action) {
                        AuthAction.LOGIN -> "login"
                        AuthAction.BIND -> "bind"
                        AuthAction.LOGIN_BIND -> "login_bind"
                    }
                    val resultParams = CaptchaManager.showCaptcha(activity, originalResponse, loginAction)
                    // The captcha parameters are merged last, so they overwrite any key with the
                    // same name set from the error response.
                    currentRequest.params.putAll(resultParams)
                } else {
                    // 不是需要处理的验证错误，直接抛出
                    throw e
                }
            }
        }
    }

    /**
     * 处理人机验证错误
     * @return true 如果错误已处理并需要重试，false 如果错误未处理应该抛出
     */
    private fun handleCaptchaError(e: GeneralException, activity: Activity): Boolean {
        // Code 11027 retries silently. Codes 135, 136 and 11028 first show a centered toast with
        // the captcha error text and then retry. Any other code returns false and is rethrown by
        // intercept.
        return when (e.errCode) {
            11027 -> {
                true
            }

            135 -> {
                // 提示人机验证失败
                CommonToast.makeCommonText(
                    activity,
                    activity.getString(R.string.lilith_sdk_server_captcha_error),
                    Toast.LENGTH_SHORT,
                ).showAtCenter()

                true
            }

            136 -> {
                // 提示人机验证失败
                CommonToast.makeCommonText(
                    activity,
                    activity.getString(R.string.lilith_sdk_server_captcha_error),
                    Toast.LENGTH_SHORT,
                ).showAtCenter()

                true
            }

            11028 -> {
                // 提示人机验证失败
                CommonToast.makeCommonText(
                    activity,
                    activity.getString(R.string.lilith_sdk_server_captcha_error),
                    Toast.LENGTH_SHORT,
                ).showAtCenter()

                true
            }

            else -> false
        }
    }

    /**
     * 更新请求参数以便重试
     */
    private fun updateRequestParamsByResponse(request: AuthRequest, e: GeneralException) {
        val businessResponse = e.extra as? JSONObject
        if (businessResponse != null) {
            businessResponse.opt("open_id")?.let {
                request.params["player_id"] = it.toString()
            }
            businessResponse.opt("access_token")?.let {
                request.params["pass"] = it.toString()
            }
            // Int.MIN_VALUE works as a sentinel, so a missing or non-numeric login_mode leaves the
            // existing value alone. For example, login_mode 4 in the response sets the param to
            // "4".
            val loginMode = businessResponse.optInt("login_mode", Int.MIN_VALUE)
            if (loginMode != Int.MIN_VALUE) {
                request.params["login_mode"] = loginMode.toString()
            }
        }
    }
}
