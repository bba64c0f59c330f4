package com.galnotra.sdk.payment.tpp

/**
 * 第三方支付结果：商品（按价格支付时可能为空）与支付金额
 */
data class TppPayResult(
    val productId: String?,
    val price: Int,
)
