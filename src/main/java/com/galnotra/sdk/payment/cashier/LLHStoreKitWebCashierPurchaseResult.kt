package com.galnotra.sdk.payment.cashier

/**
 * 网页收银台的支付结果：支付状态（paySuccess、payCancel、payProcessing、payFailed）与透传数据
 */
data class LLHStoreKitWebCashierPurchaseResult(
    val payStatus: String?,
    val extraData: String?,
)
