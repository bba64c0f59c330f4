/*
 * Sealed event types for ad reporting: because the base is sealed, a when over AdEvent and
 * AdPurchaseEvent is exhaustive, which the reporting service relies on.
 */
package com.galnotra.sdk.adkit

/**
 * 游戏上报给广告渠道的事件
 */
sealed class AdBaseEvent(val eventName: String)

/**
 * 普通事件：事件名与参数
 */
class AdEvent @JvmOverloads constructor(
    eventName: String,
    private val params: Map<String, String>? = null
) : AdBaseEvent(eventName) {
    fun getParams(): Map<String, String>? = params
}

/**
 * 购买事件：金额、币种与订单号
 */
class AdPurchaseEvent @JvmOverloads constructor(
    eventName: String,
    val currency: String,
    val revenue: Double,
    val orderId: String,
    val params: Map<String, String>? = null
) : AdBaseEvent(eventName)
