/*
 * Turns throwables and server error codes into user-facing tip text. The OrNull functions return
 * null when no mapping applies, and the non-null getErrorTips overloads then fall back to
 * getUnknownErrorTips. That fallback uses a caller-supplied resource id, or else a generic
 * connection message containing the code. Cancellations map to an empty string, which is non-null
 * and so suppresses the fallback.
 */
package com.galnotra.sdk.common.error

import android.content.Context

import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.core.async.GeneralException

import java.util.concurrent.CancellationException

object CommonErrorHelper {

    @JvmOverloads
    fun getErrorTips(context: Context, e: Throwable, unknownErrorTips: Int = 0): CharSequence {
        // e.errCode is -1 for any throwable that is not a GeneralException, so the generic
        // fallback then shows -1.
        return getErrorTipsOrNull(context, e) ?: getUnknownErrorTips(context, e.errCode, unknownErrorTips)
    }

    fun getErrorTipsOrNull(context: Context, e: Throwable): CharSequence? {
        return when (e) {
            is CancellationException -> ""
            is GeneralException -> getErrorTipsOrNull(context, e.errCode, e.errMsg)
            else -> null
        }
    }

    @JvmOverloads
    fun getErrorTips(context: Context, code: Int, msg: String?, unknownErrorTips: Int = 0): CharSequence {
        return getErrorTipsOrNull(context, code, msg) ?: getUnknownErrorTips(context, code, unknownErrorTips)
    }

    private fun getErrorTipsOrNull(context: Context, code: Int, msg: String?): CharSequence? {
        return when (code) {
            // Example: code 905 lies in 901 until 911 (901..910), giving the server-error string
            // followed by "(905)".
            500, 1001, in 901 until 911 -> {
                "${context.getString(R.string.lilith_sdk_server_internal_error_new)}($code)"//服务遇到了一些问题
            }

            // An empty string is still non-null, so these codes produce no tip text and also skip
            // the unknown-error fallback.
            11025, 11404 -> {
                ""
            }

            -2, 30990001 -> {
                context.getString(R.string.lilith_sdk_abroad_err_network)    //网络异常，请检查手机网络
            }
            11023, 11010 -> {
                context.getString(R.string.lilith_sdk_verify_code_fail)
            }
            12010, 11014, 11013 -> {
                context.getString(R.string.lilith_sdk_server_user_not_found)
            }
            11031, 11034, 11032 -> {
                context.getString(R.string.lilith_sdk_one_key_auth_failed) + "（$code）"
            }
            11029 -> {
                context.getString(R.string.lilith_sdk_server_captcha_limit)
            }
            11405 -> {
                context.getString(R.string.lilith_sdk_err_account_deleted)
            }
            12017 -> {
                context.getString(R.string.lilith_sdk_server_account_status_invalid)
            }
            11506 -> {
                context.getString(R.string.lilith_sdk_account_no_permission)
            }
            else -> {
                // Other codes are looked up in ServerErrorMsg. An empty entry is treated like a
                // missing one, so the unknown-error fallback applies.
                ServerErrorMsg[code]?.takeIf { it.isNotEmpty() }
            }
        }
    }

    @JvmOverloads
    fun getUnknownErrorTips(context: Context, errCode: Int, resId: Int = 0): CharSequence {
        return if (resId != 0) {
            context.getString(resId)
        } else {
            //未知异常
            context.getString(R.string.lilith_sdk_abroad_err_connection, errCode.toString())
        }
    }
}
