/*
 * Shows a captcha and reports its outcome as a string map, using Tencent's captcha when the data
 * has no usable captcha_url and the Heimdallr dialog when it has one. The callback variant fills
 * captcha_ticket/captcha_randstr on the Tencent path, or captcha_result/captcha_id on the
 * Heimdallr path, and then records the funnel success event. The suspend variant runs the callback
 * variant inside suspendCoroutine, so callers get the same map without writing a callback. A null
 * activity or a blank Heimdallr id yields an empty map.
 */
package com.galnotra.sdk.base.manager

import android.app.Activity
import com.galnotra.sdk.core.async.ContinuationOnce
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 图形验证码
 */
object CaptchaManager {

    interface CaptchaResultCallback {
        fun onResult(result: Map<String, String>)
    }

    /**
     * showCaptcha
     *
     * @param reason 发起验证码的原因
     */
    fun showCaptcha(
        activity: Activity?,
        data: JSONObject?,
        reason: String,
        callback: CaptchaResultCallback,
    ) {
        val result = mutableMapOf<String, String>()
        // A null activity returns the empty map before CaptchaFunnel.showCaptchaPage runs, so no
        // page-shown event is recorded for it.
        if (activity == null) {
            callback.onResult(result)
            return
        }
        CaptchaFunnel.showCaptchaPage(reason)
        val heimdallUrl = data?.optString("captcha_url")
        // A null data object, a missing key and a whitespace-only URL all take the Tencent branch.
        if (heimdallUrl.isNullOrBlank()) {
            TencentCaptchaManager.getInstance().captcha(activity) { ticket, randStr ->
                result["captcha_ticket"] = ticket
                result["captcha_randstr"] = randStr
                callback.onResult(result)
                // Success is recorded only after the caller's callback has returned.
                CaptchaFunnel.captchaResultSuccess(reason)
            }
        } else {
            HeimdallrCaptchaManager.captchaInternal(
                activity,
                heimdallUrl,
                object : HeimdallrCaptchaManager.HeimCaptchaInternalCallback {
                    // A failed Heimdallr captcha arrives as a blank id: the result stays empty
                    // and no success is recorded.
                    override fun onResult(captchaId: String) {
                        if (captchaId.isBlank()) {
                            callback.onResult(result)
                            return
                        }
                        result["captcha_result"] = "success"
                        result["captcha_id"] = captchaId
                        callback.onResult(result)
                        CaptchaFunnel.captchaResultSuccess(reason)
                    }
                }
            )
        }
    }

    /**
     * 获取图形验证码
     *
     * @param activity 当前Activity引用
     * @param data 包含captcha_url的JSON对象，如果为空则使用腾讯验证码，否则使用Heimdall验证码
     * @return 验证码结果Map，包含验证码相关信息
     */
    suspend fun showCaptcha(
        activity: Activity?,
        data: JSONObject?,
        reason: String
    ): Map<String, String> = suspendCoroutine { continuation ->
        val continuationOnce = ContinuationOnce(continuation)
        showCaptcha(activity, data, reason, object : CaptchaResultCallback {
            override fun onResult(result: Map<String, String>) {
                // The coroutine resumes with whatever map the callback variant reports, including
                // the empty one.
                continuationOnce.resume(result)
            }
        })
    }
}
