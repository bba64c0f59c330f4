/*
 * Builds the purchase-callback report for cashier error codes; CashierResultReceiver uses it
 * before calling PaymentReporter.
 */
@file:JvmName("CashierResultReceiverKt")

package com.galnotra.sdk.base.strategy.pay.cashier

import com.galnotra.sdk.payment.iap.StorePaymentCallbackInfo

/**
 * 把收银台返回码归一为 callback_path 的固定枚举值，并将 resultCode 作为 errorCode 透传以便排查。
 * 其他返回码返回 null。
 */
fun toCashierCallbackInfo(
    resultCode: Int,
    errorName: String?,
    eventTsMs: Long,
): StorePaymentCallbackInfo? {
    // For 10036121 with a null errorName, this yields resultType "payment_fail", errorCode
    // "10036121" and an empty errorMessage.
    val callbackPath = when (resultCode) {
        10036114 -> "payment_cancel"
        10036121 -> "payment_fail"
        10036152 -> "payment_processing"
        else -> return null
    }
    return StorePaymentCallbackInfo(
        resultType = callbackPath,
        eventTsMs = eventTsMs,
        errorCode = resultCode.toString(),
        errorMessage = errorName.orEmpty(),
    )
}
