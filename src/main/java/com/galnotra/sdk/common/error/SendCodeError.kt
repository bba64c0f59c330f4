/*
 * Maps error codes from sending a verification code to localized messages; unlisted codes go to
 * AbroadError's getErrorMsg.
 */
package com.galnotra.sdk.common.error

import android.content.Context

import com.galnotra.sdk.R

object SendCodeError : AbroadError() {
    /**
     * Codes 11008, 12110, 11026 and 10020204 share the send-failure string. Unlike EmailCodeError,
     * here 10020204 maps to send failure rather than bind failure. Code 11404 is not listed here,
     * so it falls to the superclass.
     */
    override fun getErrorMsg(context: Context, errCode: Int): String {
        return when (errCode) {
            11008 -> {
                context.getString(R.string.lilith_sdk_send_captcha_fail)    //邮件发送失败，请重新发送
            }
            11009 -> {
                context.getString(R.string.lilith_sdk_operations_too_frequent)//操作太频繁，请稍后再试
            }
            11012 -> {
                context.getString(R.string.lilith_sdk_input_email_number_error)//邮箱格式有误
            }
            12110, 11026 -> {
                context.getString(R.string.lilith_sdk_send_captcha_fail)    //邮件发送失败，请重新发送
            }
            11022 -> {
                context.getString(R.string.lilith_sdk_send_captcha_limit)    //验证码重发次数超限
            }
            10020202 -> {
                context.getString(R.string.lilith_sdk_input_email_number_error)
            }
            10020203 -> {
                context.getString(R.string.lilith_sdk_email_hasbind)
            }
            10020204 -> {
                context.getString(R.string.lilith_sdk_send_captcha_fail)    //邮件发送失败，请重新发送
            }
            else -> super.getErrorMsg(context, errCode)
        }
    }
}
