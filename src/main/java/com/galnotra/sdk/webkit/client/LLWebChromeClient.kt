/*
 * A WebChromeClient that passes progress, title and icon events on to an optional customClient and
 * handles file-chooser requests from web pages. For a file chooser, customClient gets the first
 * chance, and the request stops there if it returns true. Otherwise, when uiHandler is set, media
 * permissions are requested and the result decides between opening mediaChooser and sending null
 * to the page. All collaborators are public nullable fields set after construction, and each one
 * left null turns off its part.
 */
package com.galnotra.sdk.webkit.client

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.galnotra.sdk.webkit.LLWebFileAccessHandler
import com.galnotra.sdk.webkit.LLWebUIHandler
import com.galnotra.sdk.webkit.bridge.getMediaPermissions
import com.galnotra.sdk.webkit.media.WebMediaChooser

class LLWebChromeClient : WebChromeClient() {

    var mediaChooser: WebMediaChooser? = null
    var uiHandler: LLWebUIHandler? = null
    var fileHandler: LLWebFileAccessHandler? = null
    var customClient: WebChromeClient? = null

    /**
     * Progress is only forwarded to customClient; super is not called here.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        customClient?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        customClient?.onReceivedTitle(view, title)
    }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
        customClient?.onReceivedIcon(view, icon)
    }

    override fun onReceivedTouchIconUrl(view: WebView?, url: String?, precomposed: Boolean) {
        super.onReceivedTouchIconUrl(view, url, precomposed)
        customClient?.onReceivedTouchIconUrl(view, url, precomposed)
    }

    override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
    ): Boolean {
        Log.d("LLWebChromeClient", "onShowFileChooser. fileChooserParams=$fileChooserParams")
        // A custom client that handles the chooser takes ownership of filePathCallback, so this
        // client must not touch it afterwards.
        if (customClient?.onShowFileChooser(webView, filePathCallback, fileChooserParams) == true) {
            return true
        }
        // The permission answer may arrive later, but true is returned at once because this client
        // now owns delivering a value to filePathCallback.
        uiHandler?.run {
            ensureFilePermissions(getMediaPermissions()) {
                if (it) {
                    //授权了才打开文件选择器，否则传null给JS
                    mediaChooser?.openJSInputChooser(fileChooserParams, filePathCallback)
                } else {
                    //传null告知拒绝
                    filePathCallback.onReceiveValue(null)
                }
            }
            //返回true表示已处理
            return true
        }
        // Without a uiHandler, the request is reported to WebView as unhandled.
        return false
    }

}
