/*
 * Looks up Google Play purchases that were paid but not yet finished, for both one-time (in-app)
 * products and subscriptions, and hands both lists to the listener. run() starts a coroutine that
 * runs the two queries at the same time with async, waits for both, then calls notifyObserver.
 * Each query stores its billing response code in a field, and notifyObserver reads those fields to
 * pick one overall code, so it must run after both queries. A failed query or a thrown exception
 * gives an empty list; the error is not passed up.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils
import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * description：查询未完成的订单
 */
class QueryUnHandledPurchaseTask(mBillingClient: BillingClient, mListener: BaseBillingUpdateListener) : BaseTask(mBillingClient, mListener) {
    private val _TAG = "QueryUnHandledPurchase"
    /**
     * Starts at 0, the value of BillingResponseCode.OK. It keeps that value if the query returns
     * early or throws before a response is read.
     */
    private var inAppQueryErrCode = 0
    private var inSubQueryErrCode = 0

    override fun run() {
        try {
            // run() returns right away because the work happens inside GlobalScope. The
            // surrounding try/catch only covers starting the coroutine, not exceptions thrown
            // inside it.
            GlobalScope.launch {
                coroutineScope {
                    // 1. 查询未完成的消耗型商品
                    // 2. 查询未完成的订阅商品
                    // 3. 重新通知
                    val inapp = async { queryInappUnfinishedPurchase() }
                    val sub = async { querySubUnfinishedPurchase() }
                    // Both results are awaited before notifying, so each error-code field has been
                    // written by its query before notifyObserver reads it.
                    notifyObserver(inapp.await(), sub.await())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * query all subscription unfinished purchase
     */
    suspend fun querySubUnfinishedPurchase(): List<Purchase> {
        LLog.d(_TAG, "queryAllUnFinishedPurchases 开始查找订阅掉单商品>>> ")
        val subUnPay = arrayListOf<Purchase>()
        // When the client reports no subscription support, this returns an empty list and
        // inSubQueryErrCode is left unchanged.
        if (!areSubscriptionsSupported()) {
            LLog.w(_TAG, "not support sub")
            return subUnPay;
        }
        val querySubParam = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        // queryPurchasesAsync is the billing-ktx suspend extension. If it throws, an empty list is
        // returned and the error code is not recorded.
        val queryResult = try {
            mBillingClient.queryPurchasesAsync(querySubParam)
        } catch (e: Exception) {
            e.printStackTrace()
            return subUnPay
        }
        try {
            val subQueryResp = queryResult.billingResult
            val unPurchaseList = queryResult.purchasesList
            // The code is recorded before the OK check, so a failure code here is what
            // notifyObserver later compares.
            inSubQueryErrCode = subQueryResp.responseCode
            if (subQueryResp.responseCode == BillingClient.BillingResponseCode.OK) {
                LLog.d(_TAG, "query sub unhandled success, $unPurchaseList")
                if (GooglePayUtils.isPurchaseNotEmpty(unPurchaseList)) {
                    for (sub in unPurchaseList) {
                        // Only subscriptions that are PURCHASED and not yet acknowledged are kept;
                        // pending or already acknowledged ones are skipped.
                        if (!sub.isAcknowledged && sub.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            LLog.reportTraceLog(_TAG, "UnFinishPurchase Sub Get Success >>> $sub")
                            subUnPay.add(sub)
                        }
                    }
                }
            } else {
                LLog.reportTraceLog(_TAG, "QueryAllUnFinishedPurchases Sub Failed >> ${subQueryResp.responseCode}, msg = ${subQueryResp.debugMessage}")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return subUnPay
    }

    /**
     * query all consumable unfinished purchase
     */
    suspend fun queryInappUnfinishedPurchase(): List<Purchase> {
        LLog.d(_TAG, "queryAllUnFinishedPurchases 开始查找Inapp掉单商品>>> ")
        val inAppUnPay = arrayListOf<Purchase>()
        val queryInAppParam = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        if (mBillingClient == null) return inAppUnPay
        val queryResult = try {
            mBillingClient.queryPurchasesAsync(queryInAppParam)
        } catch (e: Exception) {
            e.printStackTrace()
            return inAppUnPay
        }
        try {
            val inAppQueryResp = queryResult.billingResult
            val inAppUnPurchaseList = queryResult.purchasesList

            inAppQueryErrCode = inAppQueryResp.responseCode
            if (inAppQueryResp.responseCode == BillingClient.BillingResponseCode.OK) {
                LLog.d(_TAG, "query inapp unhandled success, $inAppUnPurchaseList")
                if (GooglePayUtils.isPurchaseNotEmpty(inAppUnPurchaseList)) {
                    for (inApp in inAppUnPurchaseList) {
                        LLog.reportTraceLog(_TAG, "UnFinishPurchase Inapp Get Success >>> $inApp")
                        LLog.reportTraceLog(_TAG, "queryInappUnfinishedPurchase: purchaseState = ${inApp.purchaseState}， isAcknowledged = ${inApp.isAcknowledged}")
                        val productId = GooglePayUtils.getPurchaseProductId(inApp)
                        val isValidInApp =  inApp.purchaseState == Purchase.PurchaseState.PURCHASED && !inApp.isAcknowledged
                        // A purchase is kept if it is purchased and unacknowledged, or if its
                        // product id is null or blank, whatever its state. For example, a pending
                        // purchase with a blank id is kept, while an acknowledged purchase with id
                        // "gem_100" is dropped.
                        if (productId.isNullOrBlank() || isValidInApp) {
                            inAppUnPay.add(inApp)
                        }
                    }
                }
            } else {
                LLog.reportTraceLog(_TAG, "QueryAllUnFinishedPurchases Inapp Failed >> ${inAppQueryResp.responseCode}, msg = ${inAppQueryResp.debugMessage}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return inAppUnPay
    }


    /**
     * notify all unfinished purchase
     */
    fun notifyObserver(inAppPurchases: List<Purchase>, subPurchasesList: List<Purchase>) {
        LLog.d(_TAG, "notifyObserver: inAppQueryErrCode = $inAppQueryErrCode, inSubQueryErrCode = $inSubQueryErrCode")
        var code = BillingClient.BillingResponseCode.OK
        // The result is OK unless both queries failed. For example, in-app 6 with subscription 0
        // gives OK, while in-app 6 with subscription 3 reports 6, because the in-app code wins.
        if (inAppQueryErrCode != BillingClient.BillingResponseCode.OK && inSubQueryErrCode != BillingClient.BillingResponseCode.OK) { // 都失败了才是失败
            code = inAppQueryErrCode
        }
        // Both lists are passed even when the overall code is a failure; each holds whatever its
        // own query collected.
        mListener?.onQueryPurchaseFinish(code, inAppPurchases, subPurchasesList)
    }
}
