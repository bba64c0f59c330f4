package com.galnotra.sdk.payment.cashier

/**
 * 收银台分流决策接口的请求参数
 */
data class CashierDecisionParams(
    val productId: String,
    val productName: String?,
    val isSub: Boolean,
    val currency: String?,
    val price: Long,
    val cashierOptionParams: CashierOptionParams?,
    val ext: String?,
    val notifyArea: String?,
)
