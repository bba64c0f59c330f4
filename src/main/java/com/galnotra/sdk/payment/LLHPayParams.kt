/*
 * Models a payment as either a product purchase or a priced purchase under one sealed base that
 * holds the pass-through context and region, and turns them into third-party payment or in-app
 * purchase requests. Because the base is sealed, the when in toTppPaymentRequest covers every
 * subtype without an else.
 */
package com.galnotra.sdk.payment

import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.iap.IapProductType
import com.galnotra.sdk.payment.iap.IapPurchaseRequest
import com.galnotra.sdk.payment.tpp.TppPaymentRequest

/**
 * 支付参数基类
 * @property payContext String? 透传参数
 * @property notifyArea String? 大区标识
 */
sealed class LLHPayParams(open val payContext: String?, open val notifyArea: String?)

data class LLHProductPayParams(
    val productId: String,
    val productType: IapProductType,
    override val payContext: String? = null,
    override val notifyArea: String?,
): LLHPayParams(payContext = payContext, notifyArea = notifyArea) {
    /**
     * 收银台展示优化参数: 当不为NONE时才生效
     */
    var cashierOptionParams: com.galnotra.sdk.payment.cashier.CashierOptionParams? = null
    data class CashierOptionParams(val optionMode: String?, val optionValue: String?)
}

/**
 * The product case zeroes the price fields and sends productId instead, while payContext and
 * notifyArea pass through unchanged in both cases.
 */
fun LLHPayParams.toTppPaymentRequest(type: PayType): TppPaymentRequest = when(this) {
    is LLHPricePayParams -> TppPaymentRequest(
        payType = type,
        payValue = payValue,
        currency = "CNY",
        payName = payName,
        payDesc = payDesc,
        payContext = payContext,
        notifyArea = notifyArea,
        serverUrl = ""
    )
    is LLHProductPayParams -> TppPaymentRequest(
        payType = type,
        payValue = 0,
        currency = "",
        payName = "",
        payDesc = "",
        payContext = payContext,
        notifyArea = notifyArea,
        serverUrl = "",
        productId = productId
    )
}

/**
 * Only product params can become in-app purchases, and payContext travels as ext.
 */
fun LLHProductPayParams.toIapPurchaseRequest() = IapPurchaseRequest(
    productId = productId,
    productType = productType,
    ext = payContext,
    notifyArea = notifyArea
).apply {
    // cashierOptionParams sits outside the constructor, so it is copied after construction; the
    // label is needed because inside apply, this is the new request.
    this.cashierOptionParams = this@toIapPurchaseRequest.cashierOptionParams
}
