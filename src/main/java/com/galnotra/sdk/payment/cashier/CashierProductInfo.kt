package com.galnotra.sdk.payment.cashier

/**
 * 收银台商品价格信息
 */
data class CashierProductInfo(
    val productId: String,
    val amount: String,
    val originalAmount: String,
    val discountAmount: String,
    val discountType: LLHStoreKitDiscountType,
    val discountRate: Int,
    val formattedPrice: String,
    val currency: String,
)
