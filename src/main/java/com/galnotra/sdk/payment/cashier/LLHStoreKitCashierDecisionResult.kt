package com.galnotra.sdk.payment.cashier

/**
 * 分流决策结果：[paymentMode] 为 CASHIER 时打开 [cashierUrl]，否则走商店内购
 */
data class LLHStoreKitCashierDecisionResult(
    val paymentMode: LLHStoreKitPaymentPreference,
    val cashierUrl: String,
)
