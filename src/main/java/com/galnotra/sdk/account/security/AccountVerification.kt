/*
 * Opens a web page where the signed-in user re-verifies the phone number or email bound to the
 * account, and reports the outcome through a callback. The method first checks the H5 host
 * setting, the current user and the bound value for the requested type, and reports an error for
 * the first check that fails. It then builds the page URL with session and display parameters and
 * starts AccountVerificationActivity with web view settings. A ResultReceiver passed in the intent
 * turns the activity's result code into success or error on the main thread.
 */
package com.galnotra.sdk.account.security

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.ui.AccountVerificationActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import kotlin.Unit
import kotlin.jvm.JvmStatic
import kotlin.text.startsWith

object AccountVerification {

    private const val TAG = "AccountVerification"

    /**
     * Error codes for early exits and launch failures; a failure reported by the page passes the
     * activity's raw result code instead.
     */
    const val ERR_UNKNOWN = 92000
    const val ERR_INVALID_PARAM = 92001
    const val ERR_INVALID_CONFIG = 92002
    const val ERR_NOT_LOGGED_IN = 92003
    const val ERR_NO_LILITH_BINDING = 92004

    /**
     * Looked up from ServiceManager on every access, not cached.
     */
    private val accountService: AccountService
        get() = ServiceManager.getInstance().require(AccountService::class.java, null)

    /**
     * 显示账户校验页面
     *
     * @param activity 当前 activity
     * @param params 调用参数
     */
    @JvmStatic
    fun showAccountVerification(
        activity: Activity,
        params: AccountVerificationParams,
        cb: ResultCallback<Unit, Unit>?,
    ) {

        LLog.d(TAG, "showAccountVerification: $activity, $params")

        // Wraps the caller's callback so every outcome is logged; when cb is null the outcome is
        // only logged.
        val callback = ResultCallback<Unit, Unit> {
            LLog.d(TAG, "showAccountVerification callback: $it")
            cb?.onComplete(it)
        }

        // Checked before the user, so a missing host is reported even when nobody is signed in.
        val h5Url = SDKConfig.configParams.h5HostUrl
        if (h5Url.isNullOrEmpty()) {
            callback.onComplete(CallResult.Error(ERR_INVALID_CONFIG, "h5HostUrl is empty", Unit))
            return
        }

        val user = accountService.currentUser
        if (user == null) {
            callback.onComplete(CallResult.Error(ERR_NOT_LOGGED_IN, "not logged in", Unit))
            return
        }

        val account: String?
        val verifyType: String
        // The when is exhaustive over both types, so a new AccountVerificationType needs a branch
        // here to compile.
        when (params.type) {
            AccountVerificationType.PHONE -> {
                account = user.userInfo.bindPhone
                verifyType = "phone"
            }

            AccountVerificationType.EMAIL -> {
                account = user.userInfo.bindEmail
                verifyType = "email"
            }
        }

        // An empty string is treated the same as a missing binding.
        if (account.isNullOrEmpty()) {
            callback.onComplete(CallResult.Error(ERR_NO_LILITH_BINDING, "no lilith binding", Unit))
            return
        }

        var parkUrl = HttpsEngine.getFinalHostUrl().orEmpty()
        if (parkUrl.isNotEmpty() &&
            !parkUrl.startsWith("https://") &&
            !parkUrl.startsWith("http://")
        ) {
            parkUrl = "https://$parkUrl"
        }

        // path() replaces any path on the H5 host, and the parameters are appended after any query
        // it already has; a null notifyArea, title or description is sent as an empty string.
        val url = Uri.parse(h5Url).buildUpon()
            .path("/reCodeVerify")
            .appendQueryParameter("platform", "android")
            .appendQueryParameter("env_id", SDKConfig.envId)
            .appendQueryParameter("lang", DeviceUtils.getLilithLanguageCode(SDKConfig.locale))
            .appendQueryParameter("park_svr", parkUrl)
            .appendQueryParameter("notify_area", params.notifyArea ?: "")
            .appendQueryParameter("page_title", params.title ?: "")
            .appendQueryParameter("page_desc", params.description ?: "")
            .appendQueryParameter("verify_type", verifyType)
            .appendQueryParameter("app_id", SDKConfig.configParams.appId)
            .appendQueryParameter("app_uid", user.appUid.toString())
            .appendQueryParameter("app_token", user.appToken.toString())
            .appendQueryParameter("account", account)
            .build()

        try {
            val intent = Intent(activity, AccountVerificationActivity::class.java)
            val webParams = WebViewParams(url.toString()).apply {
                // Eight-digit colour with zero alpha, so the web view background is fully
                // transparent.
                bgWebView = "#00000000"
                isShowLoading = true
                showHeader = false
                showErrPanelCloseBtn = false
            }

            intent.putExtra("extra_params", webParams)
            // The receiver's handler is on the main looper, so the callback runs on the main
            // thread; RESULT_OK (-1) is success, and any other code, such as RESULT_CANCELED (0),
            // becomes the error code.
            intent.putExtra("resultReceiver", object : ResultReceiver(Handler(Looper.getMainLooper())) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onComplete(CallResult.Success(Unit))
                    } else {
                        callback.onComplete(CallResult.Error(resultCode, "verify failed", Unit))
                    }
                }
            })
            // The method returns once the activity is started; the outcome arrives later, only
            // when the receiver is sent a result.
            activity.startActivity(intent)
        } catch (e: Exception) {
            // Failures while building the intent or starting the activity, such as an undeclared
            // activity, are reported as ERR_UNKNOWN.
            LLog.e(TAG, "showAccountVerification", e)
            callback.onComplete(CallResult.Error(ERR_UNKNOWN, "internal error: ${e.message}", Unit))
        }

    }

}
