/*
 * Routes every store call through whichever IapPayService payService picks at call time, so a
 * switch or registration change takes effect on the next call. A purchase takes up to three
 * asynchronous hops: product query, cashier decision, then either the cashier page or the store
 * flow. That last hop runs on the UI thread. When no service is found, methods with a callback
 * answer ERR_NO_SERVICE and the rest do nothing.
 */
package com.galnotra.sdk.payment.iap

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.payment.cashier.CashierDecisionParams
import com.galnotra.sdk.payment.cashier.CashierService
import com.galnotra.sdk.payment.cashier.CashierUtils
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference

/**
 * 内购入口：选出当前商店的 [IapPayService]（RuStore 开关打开且已注册时用 RuStore，否则 Google Play），
 * 购买前先问收银台分流决策，决策为收银台时打开网页收银台，否则走商店内购。
 */
class IapServiceFactory private constructor() {

    companion object {
        private const val TAG = "IapServiceFactory"

        /** 没有可用的内购服务 */
        private const val ERR_NO_SERVICE = 10036106

        /**
         * Eagerly created singleton; the private constructor keeps it the only instance.
         */
        private val INSTANCE = IapServiceFactory()

        @JvmStatic
        fun getInstance(): IapServiceFactory = INSTANCE
    }

    /**
     * Looked up on every call, nothing cached. With the switch absent its default false keeps
     * Google Play even when RuStore is registered, and the result is null if neither exists.
     */
    private fun payService(): IapPayService? {
        val serviceManager = ServiceManager.getInstance()
        val ruStore = serviceManager.get(IapPayService::class.java, IapPaymentType.RU_STORE.payName)
        if (ruStore != null && SDKConfig.readOnlyConfigBundle.getBoolean("lilith_sdk_switch_p_ru_store", false)) {
            return ruStore
        }
        return serviceManager.get(IapPayService::class.java, IapPaymentType.GOOGLE_PLAY.payName)
    }

    fun launchPurchaseFlowAsync(
        activity: Activity?,
        request: IapPurchaseRequest,
        callback: ResultCallback<IapPayResult, String>,
    ) {
        // The error payload is an empty string because this callback's error type is String.
        val service = payService() ?: run {
            LLog.re(TAG, "launchPurchaseFlowAsync: no iap service")
            callback.onComplete(CallResult.Error(ERR_NO_SERVICE, "iap service not found", ""))
            return
        }
        val options = request.cashierOptionParams
        val cashier = ServiceManager.getInstance().get(CashierService::class.java)
        // No cashier without options, an activity or the service; forceIAP skips it too.
        if (activity == null || cashier == null || options == null || options.forceIAP) {
            service.launchPurchaseFlowAsync(activity, request, callback)
            return
        }
        // The store's price and title go into the decision; a failed query sends none.
        service.queryProductDetailsAsync(request.productType, listOf(request.productId)) { detailResult ->
            val detail = detailResult.getOrNull()?.firstOrNull { it.productId == request.productId }
            // If the query fails or returns no matching id, detail is null: name and currency go
            // as null and price as 0. For a store price of 0.99 the price field carries 990000
            // micros.
            val params = CashierDecisionParams(
                productId = request.productId,
                productName = detail?.title,
                isSub = request.productType == IapProductType.SUBS,
                currency = detail?.priceCurrencyCode,
                price = detail?.priceAmountMicros ?: 0L,
                cashierOptionParams = options,
                ext = request.ext,
                notifyArea = request.notifyArea,
            )
            cashier.getCashierDecision(params) { decisionResult ->
                // The decision arrives on a network thread; both paths start UI.
                runOnUiThread {
                    val decision = decisionResult.getOrNull()
                    // An error result, a non-CASHIER mode, an empty cashierUrl, or an empty built
                    // URL all end on the store path.
                    val url = if (decision != null && decision.paymentMode == LLHStoreKitPaymentPreference.CASHIER
                        && decision.cashierUrl.isNotEmpty()
                    ) {
                        CashierUtils.getInstance().buildCashierUrl(request, decision)
                    } else {
                        ""
                    }
                    if (url.isNotEmpty()) {
                        // The game's callback is wrapped in the task, so the cashier reports its
                        // outcome through that same callback.
                        cashier.showCashier(activity, ValueHolderTask(callback), request, url)
                    } else {
                        LLog.d(TAG, "launchPurchaseFlowAsync: store path, decision = $decisionResult")
                        service.launchPurchaseFlowAsync(activity, request, callback)
                    }
                }
            }
        }
    }

    /**
     * Skips the cashier entirely; with no service the error payload is Unit, matching this
     * callback's error type.
     */
    fun queryProductDetailsAsync(
        productType: IapProductType,
        queryList: List<String>,
        callback: ResultCallback<List<IapProductDetail>, Unit>,
    ) {
        val service = payService() ?: run {
            callback.onComplete(CallResult.Error(ERR_NO_SERVICE, "iap service not found", Unit))
            return
        }
        service.queryProductDetailsAsync(productType, queryList, callback)
    }

    /**
     * Does nothing when no store service is found, like consumeGoods and proceedDeeplink below.
     */
    fun syncPurchasesAsync() {
        payService()?.syncPurchasesAsync()
    }

    fun consumeGoods(purchaseTokens: List<String>, orderIds: List<String>) {
        payService()?.consumeGoods(purchaseTokens, orderIds)
    }

    fun proceedDeeplink(intent: Intent?) {
        payService()?.proceedDeeplink(intent)
    }

    fun getStoreCountryCode(callback: ResultCallback<String, String>) {
        val service = payService() ?: run {
            callback.onComplete(CallResult.Error(ERR_NO_SERVICE, "iap service not found", ""))
            return
        }
        service.getStoreCountryCode(callback)
    }
}
