/*
 * Keeps a synchronized registry of native handlers keyed by method name and gives page JavaScript
 * one entry point, invoke, through @JavascriptInterface. injectFunc stores a handler and also
 * evaluates script that defines a stub on window.parkJSBridge; the stub forwards to invoke. invoke
 * turns the argument string into a JSONObject. It then runs the handler on the activity's UI
 * thread with a JSBridgeContext and the message sender that config supplied. Until config runs,
 * handlers receive a null sender.
 */
package com.galnotra.sdk.webkit

import android.util.Log
import android.webkit.JavascriptInterface
import androidx.activity.ComponentActivity
import com.galnotra.sdk.webkit.bridge.JSBridgeContext
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import com.galnotra.sdk.webkit.bridge.JSBridgeMsgSender
import org.json.JSONObject
import java.util.Collections

/**
 * # LLWebBaseJSBridge
 * 提供给Native与JS交互的桥接类
 */
open class LLWebBaseJSBridge {
    companion object {
        val VERSION = "2.4.1"
        val BRIDGE_NAME = "parkJSBridge"
        /**
         * Starts with a space so it can be appended straight onto the WebView's default user
         * agent, giving " parkJSBridge/2.4.1".
         */
        val UA = " ${BRIDGE_NAME}/${VERSION}"
    }

    /**
     * Set by config and passed to every handler call; it is null until config has run.
     */
    internal var _msgSender: JSBridgeMsgSender? = null

    private val TAG = LLWebBaseJSBridge::class.java.simpleName
    /**
     * Synchronized because invoke reads it on the WebView's JavaScript thread while injectFunc
     * writes it from the caller's thread; a name mapped to null is treated as missing.
     */
    private val methods = Collections.synchronizedMap(mutableMapOf<String, JSBridgeFunc?>())

    val activity: ComponentActivity
    constructor(activity: ComponentActivity) {
        this.activity = activity
    }

    /**
     * 由JS调起的原生方法
     * @param methodName 方法名
     * @param args 字符串参数
     */
    @JavascriptInterface
    fun invoke(methodName: String, args: String?) {
        Log.d(TAG, "invoke: name = $methodName, params = $args")
        // Unknown names, and names mapped to null, only produce a log line, so the page gets no
        // error back.
        if (!this.methods.containsKey(methodName) || methods[methodName] == null) {
            Log.d(TAG, "Not Found Method $methodName Or Implement")
            return
        }
        var jsObj: JSONObject? = null
        if (args != null) {
            // Malformed JSON such as "abc" falls back to an empty object instead of throwing; null
            // args also become an empty object just below.
            jsObj = runCatching { JSONObject(args) }.getOrElse { JSONObject() }
        }

        if (jsObj == null) {
            jsObj = JSONObject()
        }
        val finalJsObj = jsObj
        // Interface calls arrive off the main thread, so the handler is posted to the UI thread.
        // Exceptions there are logged and do not reach the page.
        activity.runOnUiThread {
            try {
                // The handler is looked up again when the posted block runs, so if injectFunc
                // replaced it in between, the newer handler runs.
                this.methods[methodName]?.invoke(JSBridgeContext(activity), finalJsObj, _msgSender)
            } catch (e: Exception) {
                Log.e(TAG, "invoke: exception", e)
            }
        }
    }

    /**
     * LLWebView calls this during its setup, before it exposes the bridge to JavaScript.
     */
    internal fun config(
        msgSender: JSBridgeMsgSender
    ) {
        this._msgSender = msgSender
    }
    /**
     * 注入调用方法
     * @param methodName 方法名
     * @param method JS调用该方法时执行的原生实现
     */
    fun injectFunc(webview: LLWebView, methodName: String, method: JSBridgeFunc) {
        Log.d(TAG, "injectJsMethod: $methodName")
        // Registering the same name again overwrites the earlier handler.
        methods[methodName] = method

        // The stub passes its single argument through as args, so pages should pass a JSON string;
        // window.parkJSBridge.foo('{"a":1}') becomes invoke("foo", '{"a":1}').
        val js = """
            function(str) {
                window.${BRIDGE_NAME}.invoke("$methodName", str);
            }
            """.trimIndent()

        // methodName is spliced in unquoted as a property name, so it must be a valid JavaScript
        // identifier. An existing window.parkJSBridge is reused, otherwise an empty object is
        // created, and failures are only logged to the page console.
        webview.evaluateJavascript(
            """
            try {
                if (!window.${BRIDGE_NAME}) {
                    window.${BRIDGE_NAME} = {};
                }
                window.${BRIDGE_NAME}.$methodName = $js;
            } catch (e) {
                console.error('Error Injecting Method:', e);
            }
            """.trimIndent(), null
        )
    }
}
