/*
 * Builds flat comma-separated key=value strings and hands each to LLog.reportTraceLog with an
 * event name. Product, type and trace id come from the pay params, from a strategy's init-info map
 * via orderOf, or from an IapPurchaseRequest. Missing optional values become empty strings, so
 * every key is always written.
 */
package com.galnotra.sdk.payment.report

import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.payment.LLHPayParams
import com.galnotra.sdk.payment.LLHPricePayParams
import com.galnotra.sdk.payment.LLHProductPayParams
import com.galnotra.sdk.payment.iap.IapPurchaseRequest
import com.galnotra.sdk.payment.iap.StorePaymentCallbackInfo

/**
 * 支付链路打点：调用、商品查询、拉起支付、支付回调。统一以 "payment" 模块写入 trace 日志。
 */
object PaymentReporter {

    private const val MODULE = "payment"

    @JvmStatic
    fun reportPaymentCall(params: LLHPayParams) {
        // The when has no else branch, so it compiles only while it covers every LLHPayParams
        // subtype. A product call with id p1 and no trace id or area yields
        // product_id=p1,product_type=<type>,payment_trace_id=,notify_area=.
        val product = when (params) {
            is LLHProductPayParams -> "product_id=${params.productId},product_type=${params.productType}," +
                    "payment_trace_id=${params.cashierOptionParams?.paymentTraceId.orEmpty()}"
            is LLHPricePayParams -> "pay_value=${params.payValue},pay_name=${params.payName}"
        }
        report("payment_call", "$product,notify_area=${params.notifyArea.orEmpty()}")
    }

    @JvmStatic
    fun reportProductQueryStart(initInfo: Map<String, String>, eventTsMs: Long, scene: String) {
        report("product_query_start", "${orderOf(initInfo)},scene=$scene,ts=$eventTsMs")
    }

    @JvmStatic
    fun reportProductQueryFinished(
        initInfo: Map<String, String>,
        eventTsMs: Long,
        scene: String,
        result: ProductQueryResult
    ) {
        // Success and failure write disjoint fields, matching what ProductQueryResult fills in for
        // each case.
        val detail = if (result.success) {
            "result=success,price_micros=${result.priceMicros.orEmpty()},currency=${result.currency.orEmpty()}"
        } else {
            "result=failure,error_code=${result.errorCode.orEmpty()},error_message=${result.errorMessage.orEmpty()}"
        }
        report("product_query_finished", "${orderOf(initInfo)},scene=$scene,ts=$eventTsMs,$detail")
    }

    @JvmStatic
    fun reportPaymentLaunch(initInfo: Map<String, String>, eventTsMs: Long, success: Boolean, errorCode: String?) {
        report("payment_launch", "${orderOf(initInfo)},ts=$eventTsMs,success=$success,error_code=${errorCode.orEmpty()}")
    }

    /**
     * Overload for strategy flows: order fields come from the init-info map, and a null payType is
     * written as an empty pay_type.
     */
    @JvmStatic
    fun reportPaymentCallback(initInfo: Map<String, String>, info: StorePaymentCallbackInfo, payType: PayType?) {
        report("payment_callback", "${orderOf(initInfo)},pay_type=${payType?.payType ?: ""},${callbackOf(info)}")
    }

    /**
     * Overload for store flows keyed by the purchase request; product_type uses the store string,
     * such as inapp or subs.
     */
    @JvmStatic
    fun reportPaymentCallback(request: IapPurchaseRequest, info: StorePaymentCallbackInfo, payType: String?) {
        report(
            "payment_callback",
            "product_id=${request.productId},product_type=${request.productType.type}," +
                    "payment_trace_id=${request.cashierOptionParams?.paymentTraceId.orEmpty()}," +
                    "pay_type=${payType.orEmpty()},${callbackOf(info)}"
        )
    }

    /**
     * Reads keys pay_item_id and pay_item_type but writes them as product_id and product_type.
     */
    private fun orderOf(initInfo: Map<String, String>): String =
        "product_id=${initInfo["pay_item_id"].orEmpty()},product_type=${initInfo["pay_item_type"].orEmpty()}," +
                "payment_trace_id=${initInfo["payment_trace_id"].orEmpty()}"

    private fun callbackOf(info: StorePaymentCallbackInfo): String =
        "result_type=${info.resultType},ts=${info.eventTsMs},state=${info.resultState.orEmpty()}," +
                "error_code=${info.errorCode.orEmpty()},error_sub_code=${info.errorSubCode.orEmpty()}," +
                "error_message=${info.errorMessage.orEmpty()},order_id=${info.orderId.orEmpty()}"

    private fun report(event: String, info: String) {
        LLog.reportTraceLog(event, MODULE, info)
    }
}
