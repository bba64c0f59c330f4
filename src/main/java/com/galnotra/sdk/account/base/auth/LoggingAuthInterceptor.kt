/*
 * Logs every throwable from the rest of the auth chain twice, tagged with the request's action and
 * login type, then rethrows it unchanged. Successful responses pass through untouched.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.common.util.LLog

class LoggingAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {

    companion object {
        private const val TAG = "LoggingAuthInterceptor"
    }

    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        try {
            return chain.proceed(request)
        } catch (e: Throwable) {
            LLog.e(TAG, "onAuthFail: ${request.action} ${request.loginType}", e)
            LLog.re(TAG, "onAuthFail ${request.action} ${request.loginType}: $e")
            throw e
        }
    }
}
