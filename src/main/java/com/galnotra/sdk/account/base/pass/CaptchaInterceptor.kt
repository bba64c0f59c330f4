/*
 * Retries a password-reset request through the interceptor chain for as long as it fails with a
 * captcha error. Before each retry it shows a captcha and merges the result into the request
 * parameters. Any other GeneralException, or a missing or destroyed activity, ends the loop by
 * throwing.
 */
package com.galnotra.sdk.account.base.pass

import android.app.Activity
import android.widget.Toast
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.base.manager.CaptchaManager
import com.galnotra.sdk.biz.account.R
import com.galnotra.sdk.common.widget.CommonToast
import com.galnotra.sdk.core.async.GeneralException
import org.json.JSONObject

internal class CaptchaInterceptor : Interceptor<PassRequest, PassResponse, PassContext> {
    override suspend fun intercept(
        request: PassRequest,
        chain: Chain<PassRequest, PassResponse, PassContext>
    ): PassResponse {
        // Retry the request with the captcha result until it no longer fails with a captcha error
        while (true) {
            try {
                return chain.proceed(request)
            } catch (e: GeneralException) {
                // The activity is checked before the error code, so with no live activity even a
                // non-captcha error becomes error 10990107.
                val activity = chain.context.activity
                    ?: throw GeneralException(
                        10990107,
                        "show captcha error, activity is null"
                    )
                if (!handleCaptchaError(e, activity)) throw e
                val captchaData = e.extra as? JSONObject
                val captchaExtra = CaptchaManager.showCaptcha(
                    activity, captchaData, "reset_password"
                )
                // The captcha output goes into the same request object, so the next proceed call
                // sends it; the loop has no retry limit.
                request.params.putAll(captchaExtra)
            }
        }
    }

    // Returns true for captcha-related server errors; some of them also show a toast
    private fun handleCaptchaError(e: GeneralException, activity: Activity): Boolean {
        when (e.errCode) {
            136,
            11028 -> {
                CommonToast.makeCommonText(
                    activity,
                    activity.getString(R.string.lilith_sdk_server_captcha_error),
                    Toast.LENGTH_SHORT
                ).showAtCenter()
                return true
            }
            // Codes 135 and 11027 count as captcha errors but show no toast.
            135 -> return true
            11027 -> return true
        }
        return false
    }
}
