/*
 * Holds the state of a scan-to-authorize flow that starts from a deep link. putDeepLinkData keeps
 * the link and, for a pupLogin event, keeps the decoded webview_url as authUrl and asks the
 * registered callback to show the auth screen. The game then calls startPupAuthActivity, which
 * checks the URL's origin and may show a guest-binding dialog before opening the URL with a lang
 * parameter in a web view. Register the callback before the link arrives, or that notification is
 * lost.
 */
package com.galnotra.sdk.base.pupauth

import android.app.Activity
import android.net.Uri
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.UrlUtils

object PupAuthManager {

    private const val TAG = "PupAuthManager"


    private var pCallback: PupAuthNotifyCallback? = null
    private var linkData: Uri? = null
    private var authUrl: String? = null


    /**
     * 注册回调
     */
    fun registerPupAuthCallback(callback: PupAuthNotifyCallback?) {
        LLog.reportTraceLog(TAG, "registerPupAuthCallback")
        pCallback = callback
    }

    /**
     * 保存deeplink数据，若为扫码授权链接则通知游戏
     */
    fun putDeepLinkData(data: Uri?) {
        LLog.reportTraceLog(TAG, "putDeepLinkData: $data")
        linkData = data

        // parseUriDataValid is called here for its side effect as well. On a pupLogin link it
        // overwrites authUrl, while any other link leaves the previous authUrl in place.
        if (data?.takeIf { parseUriDataValid(it) } != null) {
            notifyGameShowAuthActivity()
        }
    }


    private fun parseUriDataValid(uri: Uri): Boolean {

        val host = uri.host
        val path = uri.path

        LLog.d(TAG, "host = $host, path = $path")

        val eventPara = uri.getQueryParameter("event")
        if (eventPara != "pupLogin") {
            LLog.w(TAG, "not pup auth link")
            return false
        }

        // The value is decoded once by getQueryParameter and again by Uri.decode. For example,
        // %253A becomes %3A after the first decode and a colon after the second.
        authUrl = uri.getQueryParameter("webview_url")
        // webview_url 这里要再进行一次解码
        authUrl = Uri.decode(authUrl)
        LLog.d(TAG, "auth url = $authUrl")

        return true
    }

    private fun notifyGameShowAuthActivity() {
        LLog.d(TAG, "notifyGameShowAuthActivity, authUrl = $authUrl, link_data = $linkData")
        if (linkData == null) {
            return
        }

        pCallback?.apply {
            onReadyShow(authUrl)
        }

        // Clearing linkData means each stored link notifies at most once. This happens even when
        // no callback is registered.
        linkData = null
    }



    fun startPupAuthActivity(activity: Activity) {
        LLog.reportTraceLog(TAG, "startPupAuthActivity, authUrl = $authUrl, scanUrl = ${SDKConfig.configParams.scanLoginUrl}")

        // Only a URL with the same origin as the configured scan-login URL is opened. A mismatch
        // returns early and leaves authUrl set.
        if (!UrlUtils.areSameOrigin(authUrl, SDKConfig.configParams.scanLoginUrl)) {
            return
        }


        // 未绑定账号时弹框提示去绑定
        if (!SDKConfig.readOnlyConfigBundle.getBoolean("lilith_sdk_switcher_pup_auth", false)) {
            if (SDKConfig.isForeign()) {
                // With no current user, the whole method returns here without opening anything.
                // Otherwise the chain keeps the user only when no account is bound, so the dialog
                // appears only for guest accounts.
                UserManager.getInstance().currentUser.also {
                    if (it == null) {
                        return
                    }

                    LLog.d(TAG, "check visitor")
                }?.let {
                    if (it.userInfo.aboradHasBindAnyOne()) {
                        null
                    } else {
                        // 只有游客账号才会显示该弹窗
                        it
                    }
                }?.also {
                    Alert.Builder(activity)
                        .setMessage(activity.resources.getString(R.string.lilith_park_sdk_scan_login_camera_guest))
                        .setCancelable(false)
                        .setTitle(activity.resources.getString(R.string.lilith_park_sdk_uiless_common_dialog_title))
                        .setPositiveButton(activity.resources.getString(R.string.lilith_park_sdk_scan_login_camera_guest_confirm)) { _, _ ->
                            AccountNavigator.showBind(activity, false)
                        }
                        .setCancelButton()
                        .show()

                    // 这里要记得置空
                    authUrl = null
                    return
                }

            }
        }




        // 手机设备语言
        val lang = if (SDKConfig.isForeign()) {
            DeviceUtils.getLilithLanguageCode(
                SDKConfig.locale
            )
        } else {
            "zh_CN"
        }

        // 这里需要拼凑以下参数进入webview链接
        val reLink: String? = try {
            Uri.parse(authUrl)
                .buildUpon()
                .appendQueryParameter("lang", lang)
                .build()
                .toString()
        } catch (e: Exception) {
            e.printStackTrace()
            authUrl
        }


        try {
            // A failure to start the web view is only logged. authUrl is still cleared below, so a
            // later call will not reopen the same URL.
            val params = WebViewParams(reLink.toString())
            params.title = ""
            BrowserStarter.startWebView(activity, params)
        } catch (e: Exception) {
            LLog.e(TAG, "startPupAuthActivity failed", e)
        }

        // 这里要记得置空
        authUrl = null
    }


}
