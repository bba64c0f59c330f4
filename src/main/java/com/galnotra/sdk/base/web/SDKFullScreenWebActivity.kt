/*
 * Extends FullScreenWebActivity, the in-SDK page that BrowserStarter opens. It reads park_* query
 * parameters from the page url and uses them to override the page background, header visibility
 * and color, title text and color, progress bar visibility and tint, and loading indicator and
 * text. Colors arrive without a leading '#', and the code adds it. The page background is styled
 * in its own try, so a bad value there does not stop the header styling. Inside the second try,
 * however, the first color that fails to parse skips every later setting.
 */
package com.galnotra.sdk.base.web

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.UrlUtils

@NotifyLifeCycle
open class SDKFullScreenWebActivity : FullScreenWebActivity() {
    companion object {
        const val TAG = "SDKFullScreenWebActivity"
    }

    /**
     * Only delegates to the base onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // Applies page styling passed as park_* query parameters of the url
    override fun handleUrlQueryParams() {
        val bgColor = UrlUtils.getQueryParams(webParams.url, "park_webview_bg")
        val bgHeader = UrlUtils.getQueryParams(webParams.url, "park_header_bg")
        val titleColor = UrlUtils.getQueryParams(webParams.url, "park_header_title_tint")
        val titleString = UrlUtils.getQueryParams(webParams.url, "park_header_title")
        val pbColor = UrlUtils.getQueryParams(webParams.url, "park_progressbar_tint")
        try {
            if (!TextUtils.isEmpty(bgColor)) {
                mRootView.setBackgroundColor(Color.parseColor("#$bgColor"))
                // The WebView is made transparent so the root's color shows through it.
                this@SDKFullScreenWebActivity.webView?.setBackgroundColor(Color.TRANSPARENT)
            }
        } catch (e: Exception) {
            LLog.e(TAG, "handleUrlQueryParams exception ", e)
        }
        try {

            if (!TextUtils.isEmpty(UrlUtils.getQueryParams(webParams.url, "park_header"))) {
                // toBoolean is true only for "true" in any letter case, so any other non-empty
                // value, such as "1", hides the header.
                header.visibility =
                    if (UrlUtils.getQueryParams(webParams.url, "park_header")
                            .toBoolean()
                    ) View.VISIBLE else View.GONE
            }
            if (!TextUtils.isEmpty(bgHeader)) {
                // For example, park_header_bg=FF336699 becomes "#FF336699", an opaque blue. An
                // invalid value throws and skips the rest of this block.
                header.setBackgroundColor(Color.parseColor("#$bgHeader"))
            }
            if (!TextUtils.isEmpty(titleColor)) {
                tvTitle.setTextColor(Color.parseColor("#$titleColor"))
            }
            if (!TextUtils.isEmpty(titleString)) {
                tvTitle.setText(titleString)
            }
            if (!TextUtils.isEmpty(UrlUtils.getQueryParams(webParams.url, "park_loading"))) {
                // As with the header, any value other than "true" in any case turns this off.
                displayLoading =
                    UrlUtils.getQueryParams(webParams.url, "park_loading").toBoolean()
            }
            if (!TextUtils.isEmpty(UrlUtils.getQueryParams(webParams.url, "park_progressbar"))) {
                displayProgress =
                    UrlUtils.getQueryParams(webParams.url, "park_progressbar").toBoolean()
            }
            if (!TextUtils.isEmpty(pbColor)) {
                pb.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#$pbColor")))
            }

            if (!TextUtils.isEmpty(UrlUtils.getQueryParams(webParams.url, "park_loading_content"))) {
                // The text is used exactly as UrlUtils returns it from the query.
                loadingContent = UrlUtils.getQueryParams(webParams.url, "park_loading_content")
            }
        } catch (e: Exception) {
            LLog.e(TAG, "handleUrlQueryParams exception ", e)
        }
    }
}
