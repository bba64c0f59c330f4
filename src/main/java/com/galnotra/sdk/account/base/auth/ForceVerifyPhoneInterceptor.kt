/*
 * Runs the rest of the auth chain and retries login requests that fail with error 11035. A retry
 * happens only when the exception's extra is a JSONObject. The retry first shows phone
 * verification on the context's activity. It then writes the returned code and the phone account
 * type into the same request's params and drops the captcha fields before resending. Any other
 * action, error code or extra shape rethrows the original exception.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.helper.PhoneVerifyHelper
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.core.async.GeneralException
import org.json.JSONObject

/**
 * Bind login to phone verify.
 */
class ForceVerifyPhoneInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {

    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        var fixedRequest = request
        // Each 11035 on a login that carries verify info shows phone verify and resends. Any other
        // outcome returns or throws.
        while (true) {
            try {
                return chain.proceed(fixedRequest)
            } catch (e: GeneralException) {
                // Only login requests are retried, and every other action propagates its error
                // unchanged.
                if (fixedRequest.action != AuthAction.LOGIN) {
                    throw e
                }
                //验证手机
                if (e.errCode == 11035) {
                    // A missing activity replaces the original error with this distinct one,
                    // because the verify screen cannot be shown.
                    val activity = chain.context.activity ?: throw GeneralException(
                        10020022,
                        "show phone verify fail, activity is null"
                    )
                    val extra = e.extra
                    // Without verify info the error goes to the caller
                    if (extra is JSONObject) {
                        val appUid = extra.optLong("app_uid")
                        // When the server omits app_id, the configured app id is used.
                        val appId = extra.optInt("app_id", SDKConfig.configParams.appId.toInt())
                        val maskPhone = extra.optString("mask_phone")
                        val verifyAuthCode =
                            PhoneVerifyHelper.instance.showPhoneVerify(
                                activity,
                                appUid,
                                appId,
                                maskPhone
                            )
                        // The params are changed in place on the caller's request object, so these
                        // entries remain after the method returns.
                        fixedRequest.params.put("verify_auth_code", verifyAuthCode)
                        //重新登陆
                        fixedRequest.params.put("verify_account_type", "phone")
                        // The previous attempt's captcha values are removed, so the resend carries
                        // the phone verify code without them.
                        fixedRequest.params.remove("captcha_ticket")
                        fixedRequest.params.remove("captcha_randstr")
                        fixedRequest.params.remove("captcha_id")
                        continue
                    }
                }
                // This line is reached for codes other than 11035 and for an 11035 whose extra is
                // not a JSONObject.
                throw e
            }
        }
    }
}
