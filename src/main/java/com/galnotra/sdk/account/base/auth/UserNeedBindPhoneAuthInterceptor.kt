/*
 * Lets successful responses pass through. Errors 12010 and 12200 are rethrown as a new
 * GeneralException with the same code and message, an ExtraInfo holding the server's binding
 * fields plus the login type and name, and the original exception as cause.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.core.async.GeneralException
import org.json.JSONObject

/**
 * Attaches phone binding info to auth errors that require the user to bind a phone.
 */
class UserNeedBindPhoneAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {

    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        try {
            return chain.proceed(request)
        } catch (e: GeneralException) {
            // Any other GeneralException is rethrown as is. Throwables that are not
            // GeneralException are not caught here.
            if (e.errCode != 12010 &&
                e.errCode != 12200
            ) {
                throw e
            }

            // This is an empty string when there is no login strategy or no login name.
            val loginName = chain.context.loginStrategy?.loginName.orEmpty()

            val extra = e.extra
            // optInt defaults to 0 and optString to an empty string, so missing fields become
            // false or empty. A non-JSONObject extra still rewraps the error, with null extra
            // info.
            val extraInfo = if (extra is JSONObject) {
                val extraMap = mapOf(
                    "canBind" to (extra.optInt("can_bind") == 1),
                    "skipPhoneVerify" to (extra.optInt("is_skip_verify") == 1),
                    "phoneToken" to extra.optString("third_party_phone_token"),
                    "cryptoPhone" to extra.optString("crypto_phone"),
                    "maskPhone" to extra.optString("mask_phone"),
                    "loginType" to request.loginType,
                    "loginName" to loginName
                )
                ExtraInfo(extraMap)
            } else {
                null
            }
            throw GeneralException(e.errCode, e.errMsg, extraInfo, e)
        }
    }
}
