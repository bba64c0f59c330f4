/*
 * Shows the QR login web page and waits for it to report scanned credentials through the
 * qrLoginResult bridge method. It then logs in with those credentials as domestic auto login
 * params and finishes. Every outcome goes through deliver, which passes at most one result to the
 * callback stored in the launching Intent. The cancellation that onDestroy delivers is dropped if
 * a result already went out.
 */
package com.galnotra.sdk.account.ui.login

import android.net.Uri
import android.os.Bundle
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.getUnitCallback
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc

/**
 * 扫码登录：H5 页（<h5Host>/qrcode_login）展示二维码，另一台设备确认后页面调用
 * window.parkJSBridge.qrLoginResult({app_uid, app_token})；随后用该凭证登录，结果交给 Intent 中的回调
 */
class QRCodeLoginActivity : FullScreenWebActivity() {

    /**
     * Set by the first deliver call; every later call, including the one in onDestroy, is ignored.
     */
    private var delivered = false

    override fun overrideLaunchParams(params: WebViewParams): WebViewParams {
        // Replaces the path of the configured h5 host with /qrcode_login and adds the app_id query
        // parameter.
        val url = Uri.parse(SDKConfig.configParams.h5HostUrl ?: "").buildUpon()
            .path("/qrcode_login")
            .appendQueryParameter("app_id", SDKConfig.configParams.appId)
            .build().toString()
        return params.copy(url = url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        injectJSMethod("qrLoginResult", JSBridgeFunc { _, params, _ ->
            val appUid = params?.optLong("app_uid") ?: 0L
            val appToken = params?.optString("app_token").orEmpty()
            // A missing or non-positive uid, or an empty token, counts as a failure; the page's
            // code is used, or -1 when absent.
            if (appUid <= 0 || appToken.isEmpty()) {
                deliver(CallResult.Error(params?.optInt("code", -1) ?: -1, "qrcode login fail", Unit))
                finish()
                return@JSBridgeFunc
            }
            login(User(appUid, appToken, LoginType.TYPE_AUTO_LOGIN))
        })
    }

    private fun login(user: User) {
        val params = DomesticAutoLoginParams().also { it.user = user }
        ServiceManager.getInstance().require(AccountService::class.java).loginOrRegister(this, params) { result ->
            runOnUiThread {
                when (result) {
                    is CallResult.Success -> {
                        // Marks the logged-in user as a QR login; only its uid and token are then
                        // handed to the callback.
                        result.data.isQrCodeLogin = true
                        deliver(CallResult.Success(QRCodeResult(result.data.appUid, result.data.appToken)))
                    }
                    is CallResult.Error -> deliver(CallResult.Error(result.errCode, result.errMsg, Unit))
                }
                finish()
            }
        }
    }

    private fun deliver(result: CallResult<QRCodeResult, Unit>) {
        if (delivered) return
        delivered = true
        LLog.d(TAG, "qrcode login result: $result")
        intent.getUnitCallback<QRCodeResult>()?.onComplete(result)
    }

    override fun onDestroy() {
        deliver(CallResult.Error(-6, "qrcode login cancelled", Unit))
        super.onDestroy()
    }

    companion object {
        private const val TAG = "QRCodeLoginActivity"
    }
}
