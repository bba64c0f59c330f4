/*
 * Shows the Heimdallr captcha in a Tencent CaptchaDialog and turns the dialog's verify JSON into a
 * success or failure callback. captchaInternal narrows those two outcomes to one callback that
 * carries a captcha id, or an empty string on failure. The dialog is built, made non-cancelable
 * and given key handling that goes through FocusNavHelper with its own KeyPressTracker. It is then
 * shown, and only afterwards does its decor view get a joystick-motion listener backed by a
 * DirectionalInputTracker. Every failure path, including a blank URL, reports a numeric code
 * through onFail.
 */
package com.galnotra.sdk.base.manager

import android.content.Context
import com.galnotra.sdk.base.ui.DirectionalInputTracker
import com.galnotra.sdk.base.ui.FocusNavHelper
import com.galnotra.sdk.base.ui.KeyPressTracker
import com.galnotra.sdk.common.util.LLog
import com.tencent.captchasdk.CaptchaDialog
import com.tencent.captchasdk.param.HeimdallrCaptchaParams

/**
 * Heimdall 验证码
 */
object HeimdallrCaptchaManager {
    private const val TAG = "HeimdallrCaptchaManager"

    /**
     * The full outcome: either a non-blank captcha id or a failure code.
     */
    interface HeimCaptchaCallback {
        fun onSuccess(captchaId: String)
        fun onFail(errCode: Int)
    }

    interface HeimCaptchaInternalCallback {
        fun onResult(captchaId: String)
    }

    /**
     * Turns captcha() into a single-result callback. Failure codes are logged and reported as an empty captcha id.
     */
    fun captchaInternal(
        context: Context,
        url: String?,
        callback: HeimCaptchaInternalCallback
    ) {
        captcha(
            context,
            url,
            object : HeimCaptchaCallback {
                override fun onSuccess(captchaId: String) {
                    callback.onResult(captchaId)
                }

                override fun onFail(errCode: Int) {
                    LLog.d(TAG, "onFail errCode: $errCode")
                    callback.onResult("")
                }
            })
    }

    fun captcha(
        context: Context,
        url: String?,
        heimCaptchaCallback: HeimCaptchaCallback
    ) {
        // A null or blank URL fails at once with a fixed code, and no dialog is created.
        if (url.isNullOrBlank()) {
            heimCaptchaCallback.onFail(10990102)
            return
        }

        LLog.d(TAG, "captcha $url")

        val param = HeimdallrCaptchaParams(url)

        val captchaDialog = CaptchaDialog(context, param) { verifyJson ->
            LLog.d(TAG, "onVerifyCallback: ${verifyJson.toString()}")
            // A verify JSON without errorCode reads as -1, which falls to the else branch as a
            // failure.
            val errCode = verifyJson.optInt("errorCode", -1)
            when (errCode) {
                0 -> {
                    val captchaId = verifyJson.optString("captcha_id", "")
                    LLog.reportTraceLog(
                        "click_captcha_complete",
                        "captcha",
                        "json_object=${verifyJson}"
                    )
                    // Even when errorCode is 0, a missing or blank captcha_id is reported as a
                    // failure with its own code, so onSuccess never receives a blank id.
                    if (captchaId.isNotBlank()) {
                        heimCaptchaCallback.onSuccess(captchaId)
                    } else {
                        heimCaptchaCallback.onFail(10990108)
                    }
                }

                // This code goes to onFail unchanged, exactly as the else branch does.
                10990106 -> {
                    heimCaptchaCallback.onFail(errCode)
                }

                else -> heimCaptchaCallback.onFail(errCode)
            }
        }
        // Neither the back key nor a touch outside the dialog cancels it.
        captchaDialog.setCancelable(false)
        captchaDialog.setCanceledOnTouchOutside(false)
        // New trackers are created for each dialog, so key and direction state never carries over
        // between captchas.
        val keyTracker = KeyPressTracker()
        val dirTracker = DirectionalInputTracker()
        captchaDialog.setOnKeyListener { _, keyCode, event ->
            FocusNavHelper.handleDialogKey(captchaDialog, keyTracker, keyCode, event, false)
        }
        captchaDialog.show()
        // The listener is attached after show(), on the shown dialog's decor view; if window is
        // null the listener is skipped.
        captchaDialog.window?.decorView?.setOnGenericMotionListener { v, event ->
            FocusNavHelper.handleJoystickMotion(event, v, dirTracker)
        }
    }
}
