/*
 * A WebView that sets up JavaScript, storage and zoom settings, appends a bridge tag to the user
 * agent, and wires an optional LLWebBaseJSBridge into the page. Clients that callers set are
 * stored inside this view's own client objects rather than replacing them. injectJsMethod does not
 * inject at once: it queues a closure on loadFinishedCallbackChannel. A main-dispatcher coroutine
 * starts running that queue when onPageFinished sets _loadFinish to true. destroy cancels that
 * coroutine before destroying the WebView.
 */
package com.galnotra.sdk.webkit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import com.galnotra.sdk.webkit.bridge.JSBridgeMsgSender
import com.galnotra.sdk.webkit.client.LLWebChromeClient
import com.galnotra.sdk.webkit.client.LLWebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class LLWebView : WebView {
    private val TAG = LLWebView::class.java.simpleName

    /**
     * Each page finish emits true; because a StateFlow ignores a repeated equal value, only the
     * first finish changes the flow.
     */
    private val _webViewClient = object : LLWebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d(TAG, "onPageFinished: ")
            _loadFinish.tryEmit(true)
        }
    }

    @SuppressLint("JavascriptInterface")
    private val _webChromeClient = LLWebChromeClient()

    private var _ua: String = ""

    /**
     * Unlimited capacity means send never suspends, so closures simply wait here until the first
     * page finish.
     */
    internal val loadFinishedCallbackChannel = Channel<() -> Unit>(Channel.UNLIMITED)

    /**
     * Starts at false; null and false both leave the queue untouched.
     */
    private val _loadFinish = MutableStateFlow<Boolean?>(false)

    /**
     * Runs on the main dispatcher because the queued closures call evaluateJavascript, which must
     * run on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private lateinit var _msgSender: JSBridgeMsgSender

    /**
     * When this is null, no JavaScript interface is added and the queued injection closures do
     * nothing.
     */
    internal var _jsBridge: LLWebBaseJSBridge?

    constructor(context: Context, jsBridge: LLWebBaseJSBridge? = null) : super(context) {
        this._jsBridge = jsBridge
        config(context)
    }

    /**
     * ua replaces the default bridge tag and is appended exactly as given, so it needs its own
     * leading space.
     */
    constructor(context: Context, ua: String, jsBridge: LLWebBaseJSBridge? = null) : super(context) {
        this._jsBridge = jsBridge
        this._ua = ua
        config(context)
    }

    @SuppressLint("JavascriptInterface")
    private fun config(context: Context) {
        this.settings.javaScriptEnabled = true
        this.settings.loadsImagesAutomatically = true
        this.settings.setLightTouchEnabled(false)
        this.settings.databaseEnabled = true
        this.settings.domStorageEnabled = true
        requestFocus()
        isFocusable = true
        isFocusableInTouchMode = true
        this.settings.setSupportZoom(true)
        this.settings.setTextZoom(100)
        this.settings.cacheMode = WebSettings.LOAD_DEFAULT;
        this.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY;

        // super is called because the overrides below only store a caller's client inside these
        // wrappers.
        super.setWebViewClient(_webViewClient)

        super.setWebChromeClient(_webChromeClient)

        // Each message string is passed to loadUrl on the main thread; calls from other threads
        // are posted to this view's message queue.
        _msgSender = JSBridgeMsgSender { msg ->
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                loadUrl(msg)
            } else {
                post {
                    loadUrl(msg)
                }
            }
        }

        val baseUa = this.settings.userAgentString
        // A blank ua, including one made only of spaces, counts as none, so the default "
        // parkJSBridge/2.4.1" is appended instead.
        if (this._ua.isNotBlank()) {
            this.settings.setUserAgentString(baseUa + _ua)
        } else {
            this.settings.setUserAgentString(baseUa + LLWebBaseJSBridge.UA)
        }

        // The bridge gets its sender before it is exposed to JavaScript, so handlers triggered
        // from the page see a non-null sender.
        this._jsBridge?.config(this._msgSender)
        (this._jsBridge as? LLWebJSBridge)?.let {
            _webChromeClient.fileHandler = it.fileHandler
            _webChromeClient.uiHandler = it.uiHandler
            _webChromeClient.mediaChooser = it._mediaChooser
        }

        this._jsBridge?.let {
            // Uses the same name as the injected stubs, so window.parkJSBridge.invoke reaches
            // LLWebBaseJSBridge.invoke.
            this.addJavascriptInterface(it, LLWebBaseJSBridge.BRIDGE_NAME)
        }

        scope.launch {
            _loadFinish.collect {
                if (it != null && it) {
                    // This collect suspends until the channel is closed, so after the first page
                    // finish each later closure runs as soon as it is sent.
                    loadFinishedCallbackChannel.receiveAsFlow().collect { itt ->
                        itt.invoke()
                    }
                    loadFinishedCallbackChannel.tryReceive()
                }
            }
        }
    }

    fun injectJsMethod(methodName: String, method: JSBridgeFunc) {
        Log.d(TAG, "=====injectJsMethod: $methodName=====")
        // The closure runs once the first page has finished, or at once if that has already
        // happened; stubs live only in the page's script context at that moment.
        scope.launch {
            loadFinishedCallbackChannel.send {
                _jsBridge?.injectFunc(this@LLWebView, methodName, method)
            }
        }
    }

    /**
     * 添加自定义
     */
    override fun setWebViewClient(client: WebViewClient) {
        // The caller's client is kept inside the wrapper, so the onPageFinished hook that drives
        // injection stays in place.
        _webViewClient.setCustomClient(client);
    }


    override fun setWebChromeClient(client: WebChromeClient?) {
        _webChromeClient.customClient = client
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun destroy() {
        // Cancelling the scope stops the collector, so closures still waiting in the channel never
        // run.
        scope.cancel()
        super.destroy()
    }
}
