/*
 * Purchase event carrying currency, amount and order id; eventName and revenue are read-only
 * aliases of typeName and amount.
 */
package com.galnotra.sdk.report.dap

/**
 * 购买事件：金额与币种，事件名为空时按 "Purchase" 上报
 */
class DAPPurchaseEvent(
    val typeName: String? = null,
    val currency: String,
    val amount: Double,
    val orderId: String = "",
) : DapBaseEvent() {

    /**
     * 游戏上报的购买：订单号、价格、币种
     */
    constructor(orderId: String?, price: Double, currency: String?) :
        this(typeName = null, currency = currency ?: "", amount = price, orderId = orderId ?: "")

    /**
     * This is null whenever the secondary purchase constructor is used, because that constructor
     * passes typeName = null.
     */
    val eventName: String?
        get() = typeName

    val revenue: Double
        get() = amount

    override fun toString(): String =
        "DAPPurchaseEvent(eventName=$typeName, currency=$currency, amount=$amount, orderId=$orderId)"
}
