/*
 * Turns every nullable text argument into an empty string at construction, so the short-named
 * properties are never null. type and value are copied unchanged. toString leaves out serverUrl
 * and maxAgreementPrice.
 */
package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.common.constant.PayType

/**
 * 第三方支付请求。构造参数沿用支付参数的命名（payType、payValue ...），读取时用短名（type、value ...）。
 * serverUrl 为空时使用默认的支付通知地址。
 */
class TppPaymentRequest(
    payType: PayType,
    payValue: Int,
    currency: String?,
    payName: String?,
    payDesc: String?,
    payContext: String?,
    notifyArea: String?,
    val serverUrl: String = "",
    val productId: String? = null,
    val goodsId: String? = null,
    val maxAgreementPrice: Int = 0,
) {
    val type: PayType = payType
    val value: Int = payValue
    /**
     * A null currency becomes "", so readers cannot tell an absent currency from an empty one.
     */
    val currency: String = currency ?: ""
    val name: String = payName ?: ""
    val desc: String = payDesc ?: ""
    val ext: String = payContext ?: ""
    val notifyArea: String = notifyArea ?: ""

    override fun toString(): String {
        return "TppPaymentRequest(type=$type, value=$value, currency=$currency, name=$name, desc=$desc, " +
                "ext=$ext, notifyArea=$notifyArea, productId=$productId, goodsId=$goodsId)"
    }
}
