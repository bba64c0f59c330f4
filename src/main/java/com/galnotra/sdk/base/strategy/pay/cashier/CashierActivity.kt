/*
 * Hosts a full-screen web cashier page and reports its outcome through a ResultReceiver passed in
 * the launching intent. The page calls native handlers registered with injectJSMethod to open
 * links in Custom Tabs, fall back to in-app purchase, mark loading as done, or open
 * CashierPayActivity with the same receiver. Purchase outcomes arrive in jsBridgeNotify and are
 * mapped to integer result codes. mLoadFinish is shared between the finishLoadPage handler and the
 * two WebView error callbacks. The first error before the page reports completion sends the
 * network-error fallback code and closes the page; later errors go to the base class.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.webkit.bridge.JSBridgeContext
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import com.galnotra.sdk.webkit.bridge.JSBridgeMsgSender
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class CashierActivity : SDKFullScreenWebActivity() {

    /**
     * Null when the extra is missing or not a ResultReceiver; every send below is then skipped
     * without notice.
     */
    private var resultReceiver: ResultReceiver? = null
    /**
     * Starts false; it becomes true on finishLoadPage or on the first load error, and
     * compareAndSet makes sure the fallback code is sent at most once.
     */
    private val mLoadFinish = AtomicBoolean()
    
    companion object {
        const val TAG = "CashierActivity"
        // Both fallback codes are sent with a null bundle.
        const val RESULT_DOWNGRADE_IAP = -111
        const val RESULT_DOWNGRADE_IAP_NETWORK_ERROR = -112
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setHideSystemUI(true)
        super.onCreate(savedInstanceState)
        ivReturn.visibility = View.GONE
        ivFresh.visibility = View.GONE
        // The safe cast yields null instead of throwing when the extra has another type.
        resultReceiver = intent.getParcelableExtra<Parcelable>("resultReceiver") as? ResultReceiver
        initH5MallView()

        injectJSMethod("openCustomBrowser", object : JSBridgeFunc {
            override fun invoke(
                context: JSBridgeContext,
                params: JSONObject,
                msgSender: JSBridgeMsgSender?
            ) {
                try {
                    // optString returns an empty string when url is absent; any failure to launch
                    // is caught and logged.
                    val url = params.optString("url")
                    val intent = CustomTabsIntent.Builder().build().apply {
                        launchUrl(
                            this@CashierActivity,
                            Uri.parse(url)
                        )
                    }
                } catch (e: Exception) {
                    LLog.w(TAG, "openCustomBrowser: $e")
                }
            }
        })

        injectJSMethod("openIAP", object : JSBridgeFunc {
            override fun invoke(
                context: JSBridgeContext,
                params: JSONObject,
                msgSender: JSBridgeMsgSender?
            ) {
                LLog.d(TAG, "openIAP: $params")
                // Tells the caller to switch to in-app purchase, then closes the cashier.
                resultReceiver?.send(RESULT_DOWNGRADE_IAP, null)
                finish()
            }
        })

        injectJSMethod("finishLoadPage", object : JSBridgeFunc {
            override fun invoke(
                context: JSBridgeContext,
                params: JSONObject,
                msgSender: JSBridgeMsgSender?
            ) {
                LLog.d(TAG, "finishLoadPage")
                // From here on, WebView errors no longer trigger the fallback and are handled by
                // the base class.
                mLoadFinish.set(true)
            }
        })

        injectJSMethod("openCustomVerticalWebview", object : JSBridgeFunc {
            override fun invoke(
                context: JSBridgeContext,
                params: JSONObject,
                msgSender: JSBridgeMsgSender?
            ) {
                try {
                    val url = params.optString("url")
                    // Defaults to true, so the cashier closes unless the page passes false.
                    val closeCurrentWeb = params.optBoolean("closeCurrentWeb", true)
                    val intent = Intent(this@CashierActivity, CashierPayActivity::class.java).apply {
                        val cashierConfig = WebViewParams(url).apply {
                            title = ""
                            isShowHeader = false
                            bgWebView = "#50000000"
                            isShowProgress = false
                        }
                        putExtra("extra_params", cashierConfig as Serializable)
                        // The new page gets the same receiver, so its result reaches the same
                        // caller.
                        putExtra("resultReceiver", resultReceiver)
                    }
                    startActivity(intent)
                    // The new activity is started first; this page then fades its decor view to
                    // alpha 0 over 100 ms and finishes when the animation ends.
                    if (closeCurrentWeb) {
                        window.decorView.animate().alpha(0f).setDuration(100)
                            .withEndAction { finish() }.start()
                    }
                } catch (e: Exception) {
                    LLog.d(TAG, "openCustomVerticalWebview exception. $e")
                }
            }
        })
    }

    private fun initH5MallView() {
        try {
            // Payment Request is only enabled where the installed WebView supports it; otherwise
            // the page loads without it.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.PAYMENT_REQUEST)) {
                webView?.settings?.apply {
                    LLog.d(TAG, "setPaymentRequestEnabled")
                    WebSettingsCompat.setPaymentRequestEnabled(this, true)
                }
            }
            ivReturn.visibility = View.GONE
            ivFresh.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Back navigation is disabled while the cashier page is shown
    override fun onBackPressed() {
    }

    override fun jsBridgeNotify(params: JSONObject?) {
        LLog.d(TAG, "jsBridgeNotify: $params")
        // Only notifyPurchaseResult messages are handled; a null payload or any other method is
        // ignored.
        if (params == null || params.optString("method") != "notifyPurchaseResult") {
            return
        }
        val bundle = Bundle()
        try {
            val type = params.optString("name")
            // ext is copied into every result bundle and defaults to an empty string.
            bundle.putString("ext", params.optString("ext", ""))
            // paySuccess sends 0 and the other three names send fixed codes. An unknown name such
            // as "refund" sends -1 with error_name set to "refund".
            when (type) {
                "paySuccess" -> {
                    resultReceiver?.send(0, bundle)
                }
                "payProcessing" -> {
                    resultReceiver?.send(10036152, bundle)
                }
                "payFailed" -> {
                    resultReceiver?.send(10036121, bundle)
                }
                "payCancel" -> {
                    resultReceiver?.send(10036114, bundle)
                }
                else -> {
                    bundle.putString("error_name", type)
                    resultReceiver?.send(-1, bundle)
                }
            }
        } catch (e: Exception) {
            LLog.d(TAG, "onNotifyPurchaseResult: $e")
            // On exception, -1 is sent with whatever the bundle held so far.
            resultReceiver?.send(-1, bundle)
        }
    }

    /**
     * Example: the page fails before finishLoadPage. compareAndSet moves false to true, -112 is
     * sent and the page closes. After finishLoadPage, the same error goes to super.
     */
    override fun onReceiveError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        LLog.d(TAG, "onReceiveError: $errorCode, $description, $failingUrl")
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
        // Shares the same one-time guard as onReceiveError, so together the two callbacks send at
        // most one fallback code.
        if (mLoadFinish.compareAndSet(false, true)) {
            LLog.d(TAG, "onReceivedHttpError: network error, degrade to IAP, finish activity")
            resultReceiver?.send(RESULT_DOWNGRADE_IAP_NETWORK_ERROR, null)
            finish()
        } else {
            super.onReceivedHttpError(view, request, errorResponse)
        }
    }

}
