/*
 * Turns failures from sending a verification code into text for the user and into how long a retry
 * countdown should run. showSendCodeError builds its toast text with getErrorTips, and
 * getCountDownSeconds is called on its own.
 */
package com.galnotra.sdk.account.ui

import android.content.Context
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException

object SendCodeErrorHelper {
    fun showSendCodeError(context: Context, e: Throwable) {
        // A cancelled coroutine throws this type on the JVM, so a send that was aborted shows no
        // toast.
        if (e is CancellationException) {
            return
        }
        val errorMsg = getErrorTips(context, e)
        Toasts.show(context, errorMsg)
    }

    /**
     * Only error 11009 gets the 60-second wait; any other failure, including one that is not a
     * GeneralException, gets 5 seconds.
     */
    fun getCountDownSeconds(e: Throwable): Int {
        if (e is GeneralException && e.errCode == 11009) {
            // sending too frequently: wait the full minute
            return 60
        }
        return 5
    }

    fun getErrorTips(context: Context, e: Throwable): CharSequence {
        // Errors without an errCode go to the shared helper.
        if (e !is GeneralException) {
            return CommonErrorHelper.getErrorTips(context, e)
        }
        return when (e.errCode) {
            11012 -> {
                context.getString(R.string.lilith_sdk_input_email_number_error)
            }
            11022 -> {
                context.getString(R.string.lilith_sdk_send_captcha_limit)
            }
            // Both codes show the same failure message.
            11026, 12110 -> {
                context.getString(R.string.lilith_sdk_send_captcha_fail)
            }
            11008 -> {
                "验证码发送失败，请稍后再试。"
            }
            11009 -> {
                context.getString(R.string.lilith_sdk_operations_too_frequent)
            }
            else -> {
                // Any errCode not matched above falls back to the shared helper.
                CommonErrorHelper.getErrorTips(context, e)
            }
        }
    }
}
