/*
 * Holds one store payment outcome: a required result type and millisecond event timestamp, plus
 * nullable error, price, order and product details; @JvmOverloads lets Java callers pass only
 * leading arguments.
 */
package com.galnotra.sdk.payment.iap

data class StorePaymentCallbackInfo @JvmOverloads constructor(
    val resultType: String,
    val eventTsMs: Long,
    val resultState: String? = null,
    val errorCode: String? = null,
    val errorSubCode: String? = null,
    val errorMessage: String? = null,
    val quantity: Int? = null,
    val originalProductPrice: String? = null,
    val currency: String? = null,
    val orderId: String? = null,
    val productId: String? = null,
    val paymentTraceId: String? = null,
    val isSub: Boolean? = null,
    val bonusName: String? = null,
    val bonusQuantity: String? = null,
)
