/*
 * Implements CashierService by handing product info, config and decision requests straight to the
 * CashierServiceApi singleton, and by opening the cashier web page itself. showCashier builds
 * WebViewParams for a page without a header or close button and attaches a CashierResultReceiver
 * under "resultReceiver". It then starts CashierActivity, and the purchase result comes back later
 * through that receiver rather than as a return value.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.payment.cashier.CashierDecisionParams
import com.galnotra.sdk.payment.cashier.CashierProductInfo
import com.galnotra.sdk.payment.cashier.CashierService
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierDecisionResult
import com.galnotra.sdk.payment.iap.IapPayResult
import com.galnotra.sdk.payment.iap.IapPurchaseRequest
import com.galnotra.sdk.plugin_pay.pay_cashier.R

class CashierServiceImpl(private val sdkContext: SDKContext) : CashierService {

    override fun getCashierProductInfo(
        productIds: List<String?>?,
        callback: ResultCallback<List<CashierProductInfo?>?, Unit?>?
    ) {
        // A null list stays null, and null ids inside the list are dropped before the call.
        CashierServiceApi.getInstance()
            .getCashierProductInfo(productIds?.filterNotNull(), callback)
    }

    override fun getCashierConfig(callback: ResultCallback<LLHStoreKitCashierConfig?, Unit?>) {
        CashierServiceApi.getInstance().getCashierConfig(callback)
    }

    override fun getCashierDecision(
        requestParams: CashierDecisionParams,
        callback: ResultCallback<LLHStoreKitCashierDecisionResult?, Unit?>
    ) {
        CashierServiceApi.getInstance().makeDecision(requestParams, callback)
    }

    override fun showCashier(
        activity: Activity,
        task: ValueHolderTask<ResultCallback<IapPayResult, String>>,
        request: IapPurchaseRequest,
        url: String,
    ) {
        try {
            LLog.d(TAG, "url = $url")
            val cashierIntent = Intent(activity, CashierActivity::class.java)
            val webViewParams = WebViewParams(url)
            // Only screens with a smallest width under 600dp get the host orientation. Larger
            // screens leave the orientation at its default.
            if (!activity.isLargeScreen()) {
                webViewParams.orientation = BaseActivity.getOrientation()
            }
            webViewParams.title = ""
            webViewParams.isShowHeader = false
            webViewParams.showCloseBtn = false
            webViewParams.bgHeader = "#00000000"
            // 横屏方向使用更深的背景色
            webViewParams.bgWebView = if (BaseActivity.getOrientation() == 0 ||
                BaseActivity.getOrientation() == 8 ||
                BaseActivity.getOrientation() == 11 ||
                BaseActivity.getOrientation() == 6
            ) "#E6000000" else "#50000000"
            webViewParams.loadingContent = activity.getString(R.string.lilith_sdk_abroad_connecting)
            webViewParams.isShowProgress = false
            cashierIntent.putExtra("extra_params", webViewParams)
            // The receiver carries task and request so it can complete or redirect the purchase
            // later, after this call has returned.
            cashierIntent.putExtra(
                "resultReceiver",
                CashierResultReceiver(activity, task, request)
            )
            activity.startActivity(cashierIntent)
        } catch (e: Exception) {
            // Failures are only logged, and the task gets no result from this path.
            LLog.w(TAG, "showCashier error", e)
        }
    }


    /**
     * For example, a device with smallestScreenWidthDp 720 counts as large and one at 411 does
     * not. Smallest width does not change with rotation, so the answer is the same in either
     * orientation.
     */
    private fun Context.isLargeScreen(): Boolean {
        return resources.configuration.smallestScreenWidthDp >= 600
    }

    companion object {
        private const val TAG = "CashierServiceImpl"
    }

}
