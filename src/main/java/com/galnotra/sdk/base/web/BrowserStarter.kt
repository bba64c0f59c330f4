/*
 * Opens a web page for an activity, either in the SDK's SDKFullScreenWebActivity or, on devices
 * that report a particular system feature, in an outside app that handles ACTION_VIEW. Every
 * in-SDK path builds a WebViewParams and hands it to startWebView. startWebView puts the params
 * into the intent extra "extra_params" and starts the activity. If the activity or the url is
 * missing, each method only logs. Exceptions from building or starting the in-SDK intent are
 * logged, not thrown.
 */
package com.galnotra.sdk.base.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.galnotra.sdk.common.util.LLog
import java.io.Serializable

object BrowserStarter {
    private const val TAG = "BrowserStarter"

    @JvmStatic
    fun startWebView(activity: Activity?, params: WebViewParams) {
        LLog.reportTraceLog(TAG, "startWebView, params = $params")

        // A null activity skips the launch entirely, with only the trace log left behind.
        activity?.let {
            try {
                val intent = Intent(it, SDKFullScreenWebActivity::class.java)
                // The cast selects the Serializable overload of putExtra, so the receiving
                // activity has to read the value as a Serializable under this same key.
                intent.putExtra("extra_params", params as Serializable)
                it.startActivity(intent)
            } catch (e: Exception) {
                LLog.e(TAG, "startWebView", e)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun startFullScreenBrowserActivity(
        activity: Activity?,
        url: String?,
        title: String? = "",
        orientation: Int = -1,
        isHideHeader: Boolean = false,
        isHideBackBtn: Boolean = false,
        isHideCloseBtn: Boolean = false
    ) {
        LLog.reportTraceLog(TAG, "startFullScreenBrowserActivity: url = $url")
        if (activity != null && url != null) {
            try {
                val params = WebViewParams(url)
                params.title = title
                params.orientation = orientation
                // The hide flags are inverted into show fields, so calling with the defaults shows
                // the header, the back button and the close button.
                params.showHeader = !isHideHeader
                params.showBackBtn = !isHideBackBtn
                params.showCloseBtn = !isHideCloseBtn
                startWebView(activity, params)
            } catch (e: Exception) {
                LLog.e(TAG, "startFullScreenBrowserActivity", e)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun startBrowserActivity(activity: Activity?, url: String?, title: String? = "", orientation: Int = -1) {
        LLog.reportTraceLog(TAG, "startBrowserActivity: url = $url,title=$title,ori=$orientation")
        // TextUtils.isEmpty rejects both null and "", so an empty url never reaches Uri.parse.
        if (!TextUtils.isEmpty(url) && activity != null) {
            // Devices with this feature open the url in an external browser when one is available
            if (activity.packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // A null result means no installed app handles the uri, so the page falls back to
                // the in-SDK web view instead of calling startActivity with nothing to receive it.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                } else {
                    startUrlBySDK(activity, url, title, orientation)
                    LLog.e("startBrowserActivity", "activity.getPackageManager == null")
                }
            } else {
                startUrlBySDK(activity, url, title, orientation)
            }
        } else {
            LLog.e("startBrowserActivity", "url=null")
        }
    }

    /**
     * Unlike startFullScreenBrowserActivity, this leaves the header and button flags at whatever
     * WebViewParams sets by default.
     */
    private fun startUrlBySDK(activity: Activity?, url: String?, title: String?, orientation: Int) {
        LLog.reportTraceLog(TAG, "startUrlBySDK: url = $url=title=$title=orientation=$orientation")
        if (activity != null && url != null) {
            try {
                val params = WebViewParams(url)
                params.title = title
                params.orientation = orientation
                startWebView(activity, params)
            } catch (e: Exception) {
                LLog.e(TAG, "startUrlBySDK", e)
            }
        }
    }
}
