/*
 * Receives an intent whose URI query parameters carry a payment outcome. It may broadcast that
 * outcome inside the app, then brings up the app's launcher activity and closes. Both onCreate and
 * onNewIntent run handleUriData before startGameActivity, so any broadcast is sent before the game
 * comes to the front. The activity shows only a full-screen transparent view.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog

class CashierCloseActivity : Activity() {

    companion object {
        private const val TAG = "CashierCloseActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transparentView = View(this)
        transparentView.setBackgroundColor(Color.TRANSPARENT)
        setContentView(transparentView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        )
        LLog.d(TAG, "onCreate")
        handleUriData()
        startGameActivity()
    }

    override fun onNewIntent(intent: Intent?) {
        LLog.d(TAG, "onNewIntent")
        handleUriData()
        startGameActivity()
    }

    private fun handleUriData() {
        intent?.apply {
            val uri = data
            LLog.d(TAG, "handleUriData, data: $uri")
            if (uri != null) {
                val paramNames = uri.queryParameterNames
                // Nothing is sent unless payResult is present and needNotify is exactly "1".
                // Example: payResult=paySuccess&productId=p1&needNotify=1 broadcasts success true
                // with item_id p1; payResult=payFailed broadcasts success false; without
                // needNotify nothing is sent.
                if (paramNames != null && paramNames.contains("payResult")) {
                    val payStatus = uri.getQueryParameter("payResult") ?: ""
                    val productId = uri.getQueryParameter("productId") ?: ""
                    val extraData = uri.getQueryParameter("ext") ?: ""
                    val needNotify = uri.getQueryParameter("needNotify")
                    if (needNotify == "1") {
                        val result = payStatus == "paySuccess"
                        sendResultBroadcast(result, payStatus, productId, extraData)
                    }
                }
            }
        }
    }

    private fun startGameActivity() {
        try {
            // If there is no launch intent, nothing is started, but the activity still finishes.
            packageManager.getLaunchIntentForPackage(packageName)?.let {
                startActivity(it)
            }
            finish()
        } catch (e: Exception) {
            LLog.w(TAG, "startGameActivity error: ", e)
            finish()
        }
    }

    private fun sendResultBroadcast(
        bSuccess: Boolean,
        status: String?,
        productId: String?,
        extraData: String?
    ) {
        try {
            val intent = Intent(
                Constants.BroadcastConstants.getRequiredAction(SDKConfig.context)
            ).apply {
                // Setting the package limits delivery to receivers inside the app itself.
                `package` = SDKConfig.context?.packageName
                putExtra("type", 5)
                putExtra("success", bSuccess)
                // Price 0, quantity 1 and PayType.TYPE_NONE are fixed values; only success,
                // item_id and the two cashier extras come from the URI.
                putExtra("price", 0)
                putExtra("item_id", productId)
                putExtra("pay_type", PayType.TYPE_NONE)
                putExtra("", if (bSuccess) 0 else -1)
                putExtra("quantity", 1)
                putExtra("cashier_pay_status", status)
                putExtra("cashier_pay_extra_data", extraData)
            }
            // If SDKConfig.context is null, no broadcast is sent and no error is logged.
            SDKConfig.context?.sendBroadcast(intent)
        } catch (e: Exception) {
            LLog.e(TAG, "sendResultBroadcast error: ", e)
        }
    }

}
