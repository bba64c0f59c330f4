package com.galnotra.sdk.payment.cashier

/**
 * 收银台配置：是否开启，以及上次使用的支付平台
 */
data class LLHStoreKitCashierConfig(
    val cashierEnabled: Boolean?,
    val lastPaymentPlatform: LLHStoreKitPaymentPreference?,
)
