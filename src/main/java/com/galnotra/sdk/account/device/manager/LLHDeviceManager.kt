/*
 * Opens a web page for managing the signed-in user's devices. The page URL is the account center
 * host plus "/devicemanage", with the app id, uid, token, locale, install id and environment added
 * as query parameters. showDeviceManager first checks that the user's account has the required
 * login type bound. If it is not bound, the bind page opens first, and the web page follows only
 * after a successful bind.
 */
package com.galnotra.sdk.account.device.manager

import android.app.Activity
import android.net.Uri
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog

/**
 * Device Manager
 */
object LLHDeviceManager {
    private const val TAG = "LLHDeviceManager"

    /**
     * Get the url of Device Manager
     * @return the account center host followed by "/devicemanage"
     */
    private fun getDeviceManagerUrl() = "${SDKConfig.configParams.accountCenterHost}/devicemanage"

    /**
     * Show Device Manager, opening the bind page first if the required login type is not bound
     * @param activity current activity
     */
    fun showDeviceManager(activity: Activity) {
        val url = getDeviceManagerUrl()
        val user = UserManager.getInstance().currentUser
        // Without a current user there is no uid or token to send, so nothing opens and only a
        // warning is logged.
        if (url.isBlank() || user == null) {
            LLog.w(TAG, "device manager url or user is null, host = $url")
            return
        }
        // SDKConfig.isForeign() picks the binding the page requires: TYPE_LILITH_LOGIN for foreign
        // configurations, TYPE_MOBILE_LOGIN otherwise.
        val loginType = if (SDKConfig.isForeign()) {
            LoginType.TYPE_LILITH_LOGIN
        } else {
            LoginType.TYPE_MOBILE_LOGIN
        }
        if (user.userInfo.containsLoginType(loginType)) {
            LLog.d(TAG, "open device manager")
            deviceManager(activity, user)
        } else {
            LLog.d(TAG, "open bind page")
            // The user captured above is reused after binding, so the page gets the uid and token
            // read before the bind flow started.
            bind(activity) {
                deviceManager(activity, user)
            }
        }
    }


    private fun deviceManager(activity: Activity, user: User) {
        // The host is read from SDKConfig again here rather than reused from showDeviceManager.
        // Uri.Builder encodes each appended value.
        val uri = Uri.parse(getDeviceManagerUrl()).buildUpon()
            .appendQueryParameter("app_id", SDKConfig.configParams.appId)
            .appendQueryParameter("app_uid", user.appUid.toString())
            .appendQueryParameter("app_token", user.appToken)
            .appendQueryParameter("locale", DeviceUtils.getLilithLanguageCode(SDKConfig.locale))
            .appendQueryParameter("source", "usercenter")
            .appendQueryParameter("install_id", AppUtils.getInstallId())
            .appendQueryParameter("os_type", "android")
            .appendQueryParameter("env_id", SDKConfig.envId)
            .build()
        LLog.d(TAG, "device manger url ===> $uri")
        val param = WebViewParams(uri.toString())
        param.title = ""
        param.orientation = BaseActivity.getOrientation()
        BrowserStarter.startWebView(activity, param)
    }


    /**
     * Calls then only when the bind result reports success, so a failed or cancelled bind opens
     * nothing. An exception while starting the bind screen is logged and swallowed, and then does
     * not run.
     */
    private fun bind(activity: Activity, then: () -> Unit) {
        try {
            AccountNavigator.showBindLilith(activity) { result ->
                if (result.isSuccess()) then()
            }
        } catch (e: Exception) {
            LLog.e(TAG, "Jump Bind Exception", e)
        }
    }
}
