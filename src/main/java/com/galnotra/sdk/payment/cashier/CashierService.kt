/*
 * Contract for the web cashier: product prices, the cashier switch, the routing decision and the
 * cashier page. IapServiceFactory calls getCashierDecision, then showCashier when the decision is
 * CASHIER.
 */
package com.galnotra.sdk.payment.cashier

import android.app.Activity
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.payment.iap.IapPayResult
import com.galnotra.sdk.payment.iap.IapPurchaseRequest

/**
 * 网页收银台服务
 */
interface CashierService {

    /**
     * The id list and its entries are nullable, and the result list may hold null entries.
     */
    fun getCashierProductInfo(
        productIds: List<String?>?,
        callback: ResultCallback<List<CashierProductInfo?>?, Unit?>?
    )

    fun getCashierConfig(callback: ResultCallback<LLHStoreKitCashierConfig?, Unit?>)

    fun getCashierDecision(
        requestParams: CashierDecisionParams,
        callback: ResultCallback<LLHStoreKitCashierDecisionResult?, Unit?>
    )

    /**
     * 打开收银台页面；结果通过 [task] 持有的回调返回
     */
    fun showCashier(
        activity: Activity,
        task: ValueHolderTask<ResultCallback<IapPayResult, String>>,
        request: IapPurchaseRequest,
        url: String,
    )
}
