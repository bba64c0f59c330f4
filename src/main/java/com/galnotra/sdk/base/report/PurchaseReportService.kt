package com.galnotra.sdk.base.report

/**
 * Reports completed purchases to the attribution channels, once per order.
 */
interface PurchaseReportService {
    /**
     * Starts again reporting the orders not reported yet.
     */
    fun restart()

    fun commitOrder(orderId: String)
}
