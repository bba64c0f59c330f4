/*
 * Hosts the verification web page, injects a verifyResult bridge method, and sends at most one
 * result code to the receiver from the intent, whichever comes first of the page result or
 * destruction.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.os.Bundle
import android.os.ResultReceiver
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc

/**
 * 账号验证 H5 页（/reCodeVerify）。页面调用 window.parkJSBridge.verifyResult({success, code}) 通知结果：
 * success 为 true 时 RESULT_OK，否则以 code 为错误码；
 * 未得到结果就关闭时为 RESULT_CANCELED。结果交给 Intent 中的 resultReceiver
 */
internal class AccountVerificationActivity : FullScreenWebActivity() {

    private var delivered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With params {success:false, code:5} the result is 5; a missing code or null params give
        // RESULT_CANCELED.
        injectJSMethod("verifyResult", JSBridgeFunc { _, params, _ ->
            val resultCode = if (params?.optBoolean("success") == true) Activity.RESULT_OK
            else params?.optInt("code", Activity.RESULT_CANCELED) ?: Activity.RESULT_CANCELED
            LLog.d(TAG, "verify result: $resultCode")
            deliver(resultCode)
            // Delivering before finish makes the later onDestroy delivery a no-op.
            finish()
        })
    }

    private fun deliver(resultCode: Int) {
        if (delivered) return
        delivered = true
        @Suppress("DEPRECATION")
        intent.getParcelableExtra<ResultReceiver>("resultReceiver")?.send(resultCode, null)
    }

    override fun onDestroy() {
        // Runs before super so an unanswered page still reports a cancel.
        deliver(Activity.RESULT_CANCELED)
        super.onDestroy()
    }

    companion object {
        private const val TAG = "AccountVerification"
    }
}
