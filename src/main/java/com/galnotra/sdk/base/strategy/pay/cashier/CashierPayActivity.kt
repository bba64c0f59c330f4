/*
 * Hosts a full-screen web cashier page and turns its outcomes into result codes sent through a
 * ResultReceiver taken from the launching intent. The page talks back in two ways: through three
 * injected JS methods, and through jsBridgeNotify. openIAP asks to fall back to IAP,
 * finishLoadPage marks the page as loaded, and notifyPurchaseResult messages map purchase names to
 * codes. mLoadFinish is the shared flag: the first WebView error that arrives before the page
 * reports loading sends a network-downgrade code and closes the activity.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.galnotra.sdk.base.web.SDKFullScreenWebActivity
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.webkit.bridge.JSBridgeContext
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import com.galnotra.sdk.webkit.bridge.JSBridgeMsgSender

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

class CashierPayActivity : SDKFullScreenWebActivity() {

    /**
     * Null when the intent carries no ResultReceiver under "resultReceiver", in which case every
     * send below is skipped.
     */
    private var resultReceiver: ResultReceiver? = null

    // 标记 WebView 是否已经加载完成，避免在已经加载完成过程中，又触发了网络错误回调的情况
    private val mLoadFinish = AtomicBoolean()

    override fun onCreate(savedInstanceState: Bundle?) {
        this.setHideSystemUI(true)
        super.onCreate(savedInstanceState)

        // The as? cast leaves resultReceiver null if the extra is missing or is some other
        // Parcelable type.
        this.resultReceiver = intent.getParcelableExtra<Parcelable>("resultReceiver") as? ResultReceiver
        this.initH5MallView()

        // Opens the page-supplied url in a Custom Tab. A missing url gives an empty string, and
        // any launch failure is only logged, so the page keeps running.
        this.injectJSMethod("openCustomBrowser", object : JSBridgeFunc {
            override fun invoke(
                context: JSBridgeContext,
                params: JSONObject,
                msgSender: JSBridgeMsgSender?
            ) {
                try {
                    val url = params.optString("url")
                    val intent = CustomTabsIntent.Builder().build()
                    intent.launchUrl(this@CashierPayActivity, Uri.parse(url))
                } catch (e: Exception) {
                    LLog.w(TAG, "openCustomBrowser: $e")
                }
            }
        })

        this.injectJSMethod("openIAP", object : JSBridgeFunc {
            override fun invoke(
                context: JSBridgeContext,
                params: JSONObject,
                msgSender: JSBridgeMsgSender?
            ) {
                LLog.d(TAG, "openIAP: $params")
                // Sends RESULT_DOWNGRADE_IAP with no Bundle before closing, so the caller learns
                // of the fallback even though the page is gone.
                resultReceiver?.send(RESULT_DOWNGRADE_IAP, null)
                finish();
            }
        })

        this.injectJSMethod("finishLoadPage", object : JSBridgeFunc {
            override fun invoke(
                context: JSBridgeContext,
                params: JSONObject,
                msgSender: JSBridgeMsgSender?
            ) {
                LLog.d(TAG, "finishLoadPage")
                // After this, error callbacks no longer downgrade and instead fall through to the
                // base class handling.
                mLoadFinish.set(true)
            }
        })
    }

    // 屏蔽返回键
    override fun onBackPressed() {
    }

    private fun initH5MallView() {
        // Failures here are printed rather than thrown, so onCreate still goes on to inject the JS
        // methods.
        try {
            // 开启 Payment Request
            if (WebViewFeature.isFeatureSupported(WebViewFeature.PAYMENT_REQUEST)) {
                val settings: WebSettings? = webView?.settings
                if (settings != null) {
                    LLog.d(TAG, "setPaymentRequestEnabled")
                    WebSettingsCompat.setPaymentRequestEnabled(settings, true)
                }
            }

            ivReturn.visibility = View.GONE
            ivFresh.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For example, a payCancel message with ext "{}" puts "{}" in the Bundle and sends 10036114.
     * Messages with any other method are ignored, and this method never finishes the activity.
     */
    override fun jsBridgeNotify(str: JSONObject?) {
        LLog.d(TAG, "jsBridgeNotify: $str")
        val method = str?.optString("method") // 函数名 notifyPurchaseResult
        // 下面回调回复格式
        // "{\"method\":\"notifyPurchaseResult\",\"name\":\"payCancel\",\"ext\":\"{}\"}"
        if (method == "notifyPurchaseResult") {
            val bundle = Bundle()
            try {
                val name = str?.optString("name")
                bundle.putString("ext", str?.optString("ext", ""))
                when (name) {
                    "paySuccess" -> {
                        resultReceiver?.send(0, bundle)
                    }

                    "payFailed" -> {
                        resultReceiver?.send(10036121, bundle)
                    }

                    "payCancel" -> {
                        resultReceiver?.send(10036114, bundle)
                    }

                    "payProcessing" -> {
                        resultReceiver?.send(10036152, bundle)
                    }

                    else -> {
                        // Unrecognised names are passed back under error_name with code -1. A
                        // missing name arrives as an empty string.
                        bundle.putString("error_name", name)
                        resultReceiver?.send(-1, bundle)
                    }
                }
            } catch (e: Exception) {
                LLog.d(TAG, "onNotifyPurchaseResult: $e")
                resultReceiver?.send(-1, bundle)
            }
        }
    }

    override fun onReceiveError(
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        LLog.d(TAG, "onReceiveError: $errorCode, $description, $failingUrl")

        // 通知有网络问题，降级 IAP
        if (mLoadFinish.compareAndSet(false, true)) {
            LLog.d(TAG, "onReceiveError: network error, degrade to IAP, finish activity")
            resultReceiver?.send(RESULT_DOWNGRADE_IAP_NETWORK_ERROR, null)
            finish()
        } else {
            super.onReceiveError(view, errorCode, description, failingUrl)
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse?
    ) {
        LLog.d(TAG, "onReceivedHttpError")

        // 通知有网络问题，降级 IAP
        if (mLoadFinish.compareAndSet(false, true)) {
            LLog.d(TAG, "onReceivedHttpError: network error, degrade to IAP, finish activity")
            resultReceiver?.send(RESULT_DOWNGRADE_IAP_NETWORK_ERROR, null)
            finish()
        } else {
            super.onReceivedHttpError(view, request, errorResponse)
        }
    }

    companion object {
        const val TAG = "CashierPayActivity"
        const val RESULT_DOWNGRADE_IAP = -111;
        const val RESULT_DOWNGRADE_IAP_NETWORK_ERROR = -112;
    }
}
