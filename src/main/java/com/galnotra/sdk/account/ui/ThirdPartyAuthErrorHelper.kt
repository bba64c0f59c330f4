/*
 * Turns a third-party login failure into a short toast message. showAuthFail drops cancellations,
 * logs the error, asks getErrorTips for text and shows a toast only when that text is not blank.
 * getErrorTips chooses the text from the login type, SDKConfig.isForeign and the error code. The
 * code comes only from a GeneralException, and displayErrorCode adds it in parentheses: errCode 5
 * gives "(5)", and no code gives an empty suffix.
 */
package com.galnotra.sdk.account.ui

import android.content.Context
import android.widget.Toast

import com.galnotra.sdk.account.ui.view.getDisplayName
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.core.async.GeneralException

import java.util.concurrent.CancellationException

object ThirdPartyAuthErrorHelper {
    private const val TAG = "ThirdPartyAuthErrorHelper"

    fun showAuthFail(context: Context, e: Throwable, loginType: LoginType) {
        if (e is CancellationException) {
            return
        }
        // Logging happens before the text is chosen, so a failure whose text turns out blank is
        // still logged.
        LLog.w(TAG, "auth fail, loginType=$loginType", e)
        val tips = getErrorTips(context, e, loginType)
        if (tips.isBlank()) {
            return
        }
        // The toast is posted through runOnUiThread rather than shown directly.
        runOnUiThread {
            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show()
        }
    }

    private fun getErrorTips(
        context: Context,
        e: Throwable,
        loginType: LoginType
    ): CharSequence {
        if (e is CancellationException) {
            return ""
        }
        // Mobile login is checked first, so only mobile login gets text for -20.
        if (loginType == LoginType.TYPE_MOBILE_LOGIN) {
            return when (e.errorCode) {
                // -20: the user cancelled the authorization
                -20 -> {
                    "用户取消获取本机号码的授权"
                }
                else -> {
                    "获取本机号码的授权失败"
                }
            }
        }
        // For every other type, -20 returns an empty string, which showAuthFail treats as nothing
        // to show.
        when (e.errorCode) {
            -20 -> return ""
        }
        if (!SDKConfig.isForeign) {
            // A null errorCode matches no number and takes the else branch with no suffix.
            return if (loginType == LoginType.TYPE_DOUYIN_LOGIN) {
                when (e.errorCode) {
                    // -2: the user cancelled the Douyin authorization
                    -2 -> "用户取消授权请求"
                    else -> "授权登录失败，请稍后再试${e.displayErrorCode}"
                }
            } else {
                val loginTypeName = loginType.getDisplayName()
                // The -22 resource is filled with the display name twice.
                when (e.errorCode) {
                    // -22: the third-party platform is unavailable
                    -22 ->
                        context.getString(
                            R.string.lilith_sdk_domestic_err_third_party_login_not_installed,
                            loginTypeName, loginTypeName
                        )
                    else -> context.getString(
                        R.string.lilith_sdk_domestic_err_third_party_auth,
                        loginTypeName
                    ) + e.displayErrorCode
                }
            }
        } else {
            //海外的提示
            if (loginType == LoginType.TYPE_GOOGLE_LOGIN) {
                return when (e.errorCode) {
                    -22 ->
                        context.getString(R.string.lilith_sdk_login_google_not_valid)
                    else -> context.getString(R.string.lilith_sdk_third_login_fail) + e.displayErrorCode
                }
            }
            // Non-Google types abroad get the generic failure text, plus the code if there is one.
            return context.getString(R.string.lilith_sdk_third_login_fail) + e.displayErrorCode
        }
    }

    private val Throwable.errorCode: Int?
        get() {
            if (this is GeneralException) {
                return this.errCode
            }
            return null
        }

    private val Throwable.displayErrorCode: String
        get() {
            return this.errorCode?.let {
                "($it)"
            } ?: ""
        }
}
