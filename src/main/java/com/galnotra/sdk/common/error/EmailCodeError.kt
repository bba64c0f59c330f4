/*
 * Maps error codes from the email binding flows to localized messages, delegating any other code
 * to AbroadError's getErrorMsg.
 */
package com.galnotra.sdk.common.error

import android.content.Context

import com.galnotra.sdk.R

object EmailCodeError : AbroadError() {
    /**
     * Codes 11404, 12003, 12017, 12004 and 10020204 share the bind-failure string, and 12022 and
     * 10020203 share the email_hasbind string. Code 12006 uses the separate email_mailhasbind
     * string.
     */
    override fun getErrorMsg(context: Context, errCode: Int): String {
        return when (errCode) {
            11022 -> {
                context.getString(R.string.lilith_sdk_send_captcha_limit)    //验证码重发次数超限
            }
            11404 -> {
                context.getString(R.string.lilith_sdk_email_bindfail)
            }
            12003,12017 -> {
                context.getString(R.string.lilith_sdk_email_bindfail)
            }
            12006 -> {
                context.getString(R.string.lilith_sdk_email_mailhasbind)
            }
            12022 -> {
                context.getString(R.string.lilith_sdk_email_hasbind)//邮箱已被绑定
            }
            12004 -> {
                context.getString(R.string.lilith_sdk_email_bindfail)
            }
            // Codes 10020202 to 10020205 are matched one by one; any unlisted code reaches the
            // superclass.
            10020202 -> {
                context.getString(R.string.lilith_sdk_input_email_number_error)
            }
            10020203 -> {
                context.getString(R.string.lilith_sdk_email_hasbind)
            }
            10020204 -> {
                context.getString(R.string.lilith_sdk_email_bindfail)//绑定失败
            }
            10020205 -> {
                context.getString(R.string.lilith_sdk_abroad_err_acti_code_format)//验证码填写有误，请重新填写
            }
            else -> super.getErrorMsg(context, errCode)
        }
    }
}
