/*
 * Starts a channel payment through the TppService found in ServiceManager and turns its
 * asynchronous result into a broadcast to the host app's own package. doPay builds the request
 * from the pay params. Its callback settles the product id and price, then broadcasts at once, or
 * for four error codes first shows an Alert whose confirm button sends the broadcast. Other errors
 * also show a centered toast, apart from one skipped case, before broadcasting. Instances come
 * from getInstance, which caches them only weakly.
 */
package com.galnotra.sdk.base.channel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.widget.CommonToast
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.domestic.utils.TppErrMsgUtils
import com.galnotra.sdk.payment.LLHPayParams
import com.galnotra.sdk.payment.LLHPricePayParams
import com.galnotra.sdk.payment.LLHProductPayParams
import com.galnotra.sdk.payment.toTppPaymentRequest
import com.galnotra.sdk.payment.tpp.TppPayResult
import com.galnotra.sdk.payment.tpp.TppService

import java.lang.ref.WeakReference

/**
 * 渠道支付 服务
 */
class ChannelServicePay private constructor() {

    /**
     * 调用支付入口
     * @param activity activity
     * @param payType payType
     * @param params payParams
     */
    fun doPay(activity: Activity, payType: PayType, params: LLHPayParams) {
        // If no TppService is registered, the method logs and returns, so no result broadcast is
        // sent for this call.
        val tppService = ServiceManager.getInstance()[TppService::class.java]
        if (tppService == null) {
            LLog.e(TAG, "tppService not found!")
            return
        }
        // The callback keeps only this weak reference, so it does not hold the activity. If the
        // activity is gone when an error arrives, the dialog is skipped and the result is
        // broadcast directly.
        val activityWeakRef = WeakReference(activity)
        tppService.requestPayAsync(
            activityWeakRef.get(), params.toTppPaymentRequest(payType)
        ) { result ->
            var productId = if (params is LLHProductPayParams) params.productId else ""
            when (result) {
                is CallResult.Success -> {
                    // The product id comes from the request, empty for non-product params. It is
                    // replaced by the result's id only when that id is non-blank; e.g. request id
                    // "a" with result id " " keeps "a".
                    if (!result.data.productId.isNullOrBlank()) {
                        productId = result.data.productId ?: ""
                    }
                    // Success always reports code 0 with the price taken from the result, not from
                    // the request.
                    sendPayResult(SDKConfig.context, payType, true, 0, result.data.price, productId)
                }
                is CallResult.Error -> {
                    LLog.e(TAG, "pay fail, errCode = ${result.errCode}")
                    val errCode = result.errCode
                    val errMsg = TppErrMsgUtils.getTppErrMsg(errCode)
                    // Only price-based params carry a value; any other params report a price of 0.
                    val price = if (params is LLHPricePayParams) params.payValue else 0
                    when (errCode) {
                        // For this code and the three below, the broadcast is sent from the
                        // dialog's confirm handler, so it waits for the user's tap. The null check
                        // and second get() cover the activity being collected in between.
                        50000007 -> {
                            if (activityWeakRef.get() != null) {
                                val activity = activityWeakRef.get() ?: return@requestPayAsync
                                Alert.Builder(activity)
                                    ?.setMessage(errMsg)
                                    ?.setCancelable(true)
                                    ?.setConfirmButton { _, _ ->
                                        sendPayResult(
                                            SDKConfig.context, payType, false, errCode, price, productId
                                        )
                                    }?.show()
                            } else {
                                sendPayResult(SDKConfig.context, payType, false, errCode, price, productId)
                            }
                        }
                        50000001,
                        50000002,
                        50000003 -> {
                            if (activityWeakRef.get() != null) {
                                val c = activityWeakRef.get() ?: return@requestPayAsync
                                Alert.Builder(c)
                                    ?.setMessage(errMsg)
                                    ?.setCancelable(true)
                                    ?.setConfirmButton { _, _ ->
                                        sendPayResult(
                                            SDKConfig.context, payType, false, errCode, price, productId
                                        )
                                    }?.show()
                            } else {
                                sendPayResult(SDKConfig.context, payType, false, errCode, price, productId)
                            }
                        }
                        else -> {
                            // Every remaining code shows the mapped message as a toast and
                            // broadcasts right away.
                            showPayFailToast(SDKConfig.context, payType, errCode, errMsg)
                            sendPayResult(SDKConfig.context, payType, false, errCode, price, productId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows errMsg as a short toast at the center of the screen, except for the single case
     * returned early below.
     */
    private fun showPayFailToast(context: Context?, payType: PayType, errCode: Int, errMsg: String) {
        // TapTap reports an already owned item; no toast for that case
        if (payType == PayType.TYPE_UNI_TAPTAP
            && errCode == 10036123
        ) {
            LLog.d(TAG, "taptap pay item already owned, skip toast")
            return
        }
        CommonToast.makeCommonText(context, errMsg, Toast.LENGTH_SHORT)?.showAtCenter()
    }

    private fun sendPayResult(
        context: Context?,
        type: PayType,
        result: Boolean,
        code: Int,
        payValue: Int,
        productId: String?
    ) {
        // The action is derived from the context, and setPackage limits delivery to the same
        // package; with a null context nothing is sent.
        val intent = Intent(Constants.BroadcastConstants.getRequiredAction(context)).apply {
            setPackage(context?.packageName)
            putExtra("type", 5)
            putExtra("success", result)
            putExtra("price", payValue)
            putExtra("item_id", productId)
            putExtra("", code)
            putExtra("pay_type", type)
        }
        context?.sendBroadcast(intent)
    }

    companion object {
        private const val TAG = "ChannelServicePay"
        private var instanceRef: WeakReference<ChannelServicePay>? = null
        /**
         * Returns the cached instance while it is still reachable, otherwise creates and caches a
         * new one. Since only a weak reference is kept, a caller that drops its reference may get
         * a fresh object next time.
         */
        fun getInstance(): ChannelServicePay {
            var servicePay = instanceRef?.get()
            if (servicePay == null) {
                servicePay = ChannelServicePay()
                instanceRef = WeakReference(servicePay)
            }
            return servicePay
        }
    }
}
