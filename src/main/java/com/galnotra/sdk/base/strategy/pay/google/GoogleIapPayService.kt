/*
 * Adapts Google Play billing to the IapPayService interface. Purchases go through the Google pay
 * strategy from PaymentPluginManager, and its PayListener results are turned into CallResult
 * values. Product queries, purchase sync, consumption and the store country go through the
 * GooglePayManager found in ManagerCenter. When that manager is absent, queries and the country
 * lookup answer with an error, while sync and consumption do nothing.
 */
package com.galnotra.sdk.base.strategy.pay.google

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.payment.PaymentPluginManager
import com.galnotra.sdk.payment.iap.IapPayResult
import com.galnotra.sdk.payment.iap.IapPayService
import com.galnotra.sdk.payment.iap.IapPaymentType
import com.galnotra.sdk.payment.iap.IapProductDetail
import com.galnotra.sdk.payment.iap.IapProductType
import com.galnotra.sdk.payment.iap.IapPurchaseRequest
import kotlin.math.roundToInt

/**
 * Google Play 内购服务：购买走 PaymentPluginManager 的 GooglePayStrategy，查询、补单、消耗走 GooglePayManager。
 */
class GoogleIapPayService : IapPayService {

    override val paymentType: IapPaymentType = IapPaymentType.GOOGLE_PLAY

    /**
     * Looked up anew on each access, so a manager registered later is picked up and a missing one
     * reads as null.
     */
    private val manager: GooglePayManager?
        get() = ManagerCenter.getInstance().getComponent(0) as? GooglePayManager

    override fun launchPurchaseFlowAsync(
        activity: Activity?,
        request: IapPurchaseRequest,
        callback: ResultCallback<IapPayResult, String>,
    ) {
        val listener = object : BasePayStrategy.PayListener {
            override fun onSuccess(code: Int, info: Map<String, String>?, strategy: BasePayStrategy?) {
                // Price and quantity come back as strings; for example pay_value 4.99 rounds to 5,
                // and a missing quantity becomes 1 through coerceAtLeast.
                val result = IapPayResult(
                    request.productId,
                    parseInt(info?.get("pay_value")),
                    parseInt(info?.get("pay_item_quantity")).coerceAtLeast(1),
                )
                result.extraData = request.ext
                callback.onComplete(CallResult.Success(result))
            }

            override fun onFail(code: Int, info: Map<String, String>?, strategy: BasePayStrategy?) {
                // The error message is just the numeric code as text, and the request ext travels
                // back as the error data.
                callback.onComplete(CallResult.Error(code, code.toString(), request.ext.orEmpty()))
            }
        }
        val strategy = PaymentPluginManager.instance.getPayStrategy(activity, PayType.TYPE_GOOGLE, listener)
        if (strategy == null) {
            LLog.re(TAG, "google pay strategy is not available")
            // Same code GooglePayStrategy reports when its manager is missing.
            callback.onComplete(CallResult.Error(ERR_NOT_AVAILABLE, "google pay is not available", ""))
            return
        }
        val initInfo = HashMap<String, String>()
        initInfo["pay_item_id"] = request.productId
        initInfo["pay_item_type"] = request.productType.type
        initInfo["context"] = request.ext.orEmpty()
        // Optional keys are added only when present: an empty notify area is dropped, and
        // bonus_quantity is sent only together with bonus_name.
        request.notifyArea?.takeIf { it.isNotEmpty() }?.let { initInfo["notify_area"] = it }
        request.cashierOptionParams?.let { options ->
            options.paymentTraceId?.let { initInfo["payment_trace_id"] = it }
            options.bonusName?.let {
                initInfo["bonus_name"] = it
                initInfo["bonus_quantity"] = options.bonusQuantity.toString()
            }
        }
        request.downgradeLaunchType?.let { initInfo["launch_type"] = it }
        // pay is called on what setInitInfo returns, after the values are set; the outcome arrives
        // through the listener above.
        strategy.setInitInfo(initInfo).pay()
    }

    override fun queryProductDetailsAsync(
        productType: IapProductType,
        productIds: List<String>,
        callback: ResultCallback<List<IapProductDetail>, Unit>,
    ) {
        val manager = manager ?: run {
            callback.onComplete(CallResult.Error(ERR_NOT_AVAILABLE, "google pay is not available", Unit))
            return
        }
        manager.queryItems(productType.type, productIds.toTypedArray(), object : SDKRemoteCallback() {
            override fun onCallback(success: Boolean, errCode: Int, data: Bundle?) {
                if (!success) {
                    callback.onComplete(CallResult.Error(errCode, "query product details failed", Unit))
                    return
                }
                // The manager stores the list as a Serializable. Anything that is not a
                // GoogleOrder is dropped, and a missing list gives an empty success.
                @Suppress("DEPRECATION")
                val orders = data?.getSerializable("google_orders") as? List<*>
                val details = orders.orEmpty().filterIsInstance<GoogleOrder>().map { it.toDetail(productType) }
                callback.onComplete(CallResult.Success(details))
            }
        })
    }

    private fun GoogleOrder.toDetail(productType: IapProductType): IapProductDetail {
        // One-time goods use their own formatted price. Otherwise the first combined item of the
        // first subscription entry is used, and the price is null when neither exists.
        val formattedPrice = disposableGoods?.formattedPrice
            ?: subscriptionGoods?.firstOrNull()?.combineItems?.firstOrNull()?.formattedPrice
        // A null or non-numeric micros string gives a priceAmountMicros of 0.
        return IapProductDetail(
            productId = productId,
            productType = productType,
            title = title,
            description = description,
            formattedPrice = formattedPrice,
            priceAmountMicros = GooglePayStrategy.priceMicrosOf(this)?.toLongOrNull() ?: 0L,
            priceCurrencyCode = GooglePayStrategy.currencyOf(this),
        )
    }

    override fun syncPurchasesAsync() {
        // Without a manager nothing is synced and no error is reported.
        manager?.refreshUnHandledPurchase()
    }

    override fun consumeGoods(purchaseTokens: List<String>, orderIds: List<String>) {
        manager?.consumeGoods(purchaseTokens, orderIds)
    }

    override fun proceedDeeplink(intent: Intent?) {
        // Google Play returns purchases through the billing client, never through a deep link.
    }

    override fun getStoreCountryCode(callback: ResultCallback<String, String>) {
        val manager = manager ?: run {
            callback.onComplete(CallResult.Error(ERR_NOT_AVAILABLE, "google pay is not available", ""))
            return
        }
        manager.queryStoreCountryCode(callback)
    }

    /**
     * Parses through Double so decimal strings are accepted and rounded to the nearest whole
     * number; null or unparsable text gives 0, and 2.5 gives 3.
     */
    private fun parseInt(value: String?): Int =
        value?.toDoubleOrNull()?.roundToInt() ?: 0

    companion object {
        private const val TAG = "GoogleIapPayService"
        private const val ERR_NOT_AVAILABLE = 10036106
    }
}
