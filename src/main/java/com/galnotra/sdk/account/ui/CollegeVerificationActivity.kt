/*
 * Runs the college identity verification flow in a full-screen web page and reports the outcome to
 * the caller's callback when the activity is destroyed. The start URL comes from the launch
 * params, or from the configured H5 host plus the verify path. Page callbacks set the zoom and
 * show a bottom verify button only on pages whose URL carries a non-blank vcode query parameter.
 * Tapping the button runs one coroutine at a time: it reads the page body HTML and a value
 * extracted from an image, submits them through the view model, then finishes, shows a toast or
 * loads the result page. mResultCode is the shared state: failing steps set it, and onDestroy
 * turns it into Success or Error.
 */
package com.galnotra.sdk.account.ui

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.ErrorUtils
import com.galnotra.sdk.common.util.ImageValueDecoder
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ViewUtils
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.getUnitCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.math.min

internal class CollegeVerificationActivity : SDKFullScreenWebActivity() {
    private val mViewModel: CollegeVerificationViewModel by viewModels()

    /**
     * Stays 0 unless a step records a failure code; onDestroy reports Success for 0 and Error with
     * this code otherwise.
     */
    private var mResultCode = 0 // 回调结果

    private val verifyPath = "/chsiIdentityPrePhase" // 认证页
    private val resultPath = "/chsiIdentityResult" // 结果页

    /**
     * Holds the running submission so a second tap while it is active is ignored.
     */
    private var mVerifyJob: Job? = null

    private lateinit var mVerifyButton: Button
    private lateinit var mBottomPanel: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.also { ctx ->
            mBottomPanel = LayoutInflater.from(ctx).inflate(R.layout.lilith_sdk_college_verification_bottom, null, false)
            mVerifyButton = mBottomPanel.findViewById<Button>(R.id.btnVerify).apply {
                setOnClickListener { startVerify() }
            }
            // Hidden until onPageFinished finds a vcode on the loaded page; if container_content
            // is missing, the panel is never attached at all.
            mBottomPanel.visibility = View.GONE
            findViewById<ViewGroup>(R.id.container_content)?.let {
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewUtils.dp2px(ctx, 52f).toInt()
                ).apply {
                    // A full-width strip 52dp tall, pinned to the bottom of the content container
                    // over the web page.
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                }
                it.addView(mBottomPanel, params)
            }
        }
    }

    companion object {
        val TAG = "CollegeVerificationActivity"
    }

    /**
     * A non-blank incoming URL is used as is; otherwise host "H" becomes "H/chsiIdentityPrePhase"
     * with the loading indicator turned off.
     */
    override fun overrideLaunchParams(params: WebViewParams): WebViewParams {
        if (params.url.isNotBlank()) {
            return params
        } else {
            val host = SDKConfig.getConfigParams().h5HostUrl ?: ""
            if (host.isNotBlank()) {
                val newParams = params.copy(url = host + verifyPath)
                newParams.isShowLoading = false
                return newParams
            } else {
                // H5 地址未配置
                mResultCode = 10020303
                // With no host configured, 10020303 is recorded so that closing the screen reports
                // Error, and an empty URL is returned.
                return params.copy(url = "")
            }
        }
    }

    /**
     * Sets the zoom before rendering so the verify page opens at the fixed scale.
     */
    override fun onPageStarted(url: String) {
        val parsedUri = Uri.parse(url)
        scaleWebView(parsedUri)
    }

    /**
     * The panel is shown only when the URL has a vcode and receiveErr is false; scaling runs again
     * on the final URL, which may differ from the one seen in onPageStarted.
     */
    override fun onPageFinished(url: String) {
        val parsedUri = Uri.parse(url)
        // 只有认证页显示认证按钮
        mBottomPanel.visibility = if (parsedUri.getQueryParameter("vcode").isNullOrBlank() || receiveErr) View.GONE else View.VISIBLE
        scaleWebView(parsedUri)
    }

    override fun onDestroy() {
        intent.getUnitCallback<Bundle>()?.also {
            // Any close with the code still 0 reports Success with an empty Bundle, including a
            // close after a submission that failed without an invalid token.
            if (mResultCode == 0) {
                it.onComplete(CallResult.Success(Bundle()))
            } else {
                it.onComplete(CallResult.Error(mResultCode, "", Unit))
            }
        }
        super.onDestroy()
    }

    private fun startVerify() {
        // Prevents duplicate submissions from repeated taps while the previous job is still
        // running.
        if (mVerifyJob?.isActive == true) {
            LLog.d(TAG, "verifyCollegeInfo is running, return")
            return
        }
        mVerifyJob = lifecycleScope.launch {
            val webView = this@CollegeVerificationActivity.webView
            // The vcode is taken from the page currently shown, not from the launch URL, so it
            // reflects any redirects inside the WebView.
            val vcode = webView?.url?.let { Uri.parse(it).getQueryParameter("vcode") }
            if (webView == null || vcode.isNullOrBlank()) {
                Toasts.show(this@CollegeVerificationActivity, getString(com.galnotra.sdk.base.ui.R.string.lilith_sdk_college_verification_fail))
                return@launch
            }
            // 图片信息
            val imageValue = ImageValueDecoder.extractText(this@CollegeVerificationActivity, "cv.png")
            // 页面 HTML
            val html = readHtml(webView)
            // A blank body or a null image value aborts before anything is sent to the view model.
            if (html.isBlank() || imageValue == null) {
                LLog.e(TAG, "readHtml failed!")
                Toasts.show(this@CollegeVerificationActivity, getString(com.galnotra.sdk.base.ui.R.string.lilith_sdk_college_verification_fail))
                return@launch
            }
            // 提交认证结果
            val result = mViewModel.verifyCollegeInfo(vcode, html, imageValue)
            // 提交失败
            result.exceptionOrNull()?.let {
                LLog.e(TAG, "verifyCollegeInfo failed!", it)
                // An invalid login records 10020302 and finishes; finishing triggers onDestroy,
                // which delivers that code as Error.
                if (it is GeneralException && ErrorUtils.isTokenInvalidError(it.errCode)) {
                    // 登录态失效
                    mResultCode = 10020302
                    finish()
                } else {
                    Toasts.show(this@CollegeVerificationActivity, getString(com.galnotra.sdk.base.ui.R.string.lilith_sdk_college_verification_fail))
                }
            }
            // 跳转到认证结果页
            result.getOrNull()?.also {
                // On success, the server's errCode is passed to the result page, and mResultCode
                // stays unchanged.
                redirectToVerifyResult(it.errCode)
            }
        }
    }

    /**
     * Turns the callback-based evaluateJavascript into a suspend call; the callback delivers the
     * JSON-encoded form of the value, so the HTML arrives quoted and escaped.
     */
    private suspend fun readHtml(webView: WebView): String {
        return suspendCancellableCoroutine {cont ->
            webView.evaluateJavascript("(function() { return document.getElementsByTagName('body')[0].innerHTML; })();", object : ValueCallback<String> {
                override fun onReceiveValue(value: String) {
                    cont.resume(value)
                }
            })
        }
    }

    /**
     * loadUrl is switched to the main thread because WebView calls must run on the UI thread; for
     * example, errCode 5 loads host + "/chsiIdentityResult?code=5".
     */
    private suspend fun redirectToVerifyResult(errCode: Int) {
        withContext(Dispatchers.Main) {
            webView?.loadUrl(SDKConfig.getConfigParams().h5HostUrl + resultPath + "?code=" + errCode)
        }
    }

    private fun scaleWebView(uri: Uri) {
        // 认证页按屏幕尺寸调整缩放比例
        val vcode = uri.getQueryParameter("vcode")
        if (!vcode.isNullOrBlank()) {
            webView?.settings?.loadWithOverviewMode = false
            webView?.settings?.useWideViewPort = false
            // Uses the smaller side of the root view in pixels, so 720x1280 gets 120 percent and
            // 1080x2340 gets 160 percent.
            if (min(mRootView.width, mRootView.height) < 1000) {
                webView?.setInitialScale(120)
            } else {
                webView?.setInitialScale(160)
            }
        } else {
            // Pages without a vcode go back to overview mode with a wide viewport.
            webView?.settings?.loadWithOverviewMode = true
            webView?.settings?.useWideViewPort = true
            webView?.setInitialScale(0) // 0 表示系统
        }

    }
}
