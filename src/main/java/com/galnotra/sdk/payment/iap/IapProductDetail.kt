package com.galnotra.sdk.payment.iap

/**
 * 商店查询到的商品信息
 */
data class IapProductDetail(
    val productId: String,
    val productType: IapProductType,
    val title: String?,
    val description: String?,
    val formattedPrice: String?,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String?,
)
