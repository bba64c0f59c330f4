/*
 * Thin adapter over the report.purchase orders API. It converts this package's AuthUser to that
 * API's user type, and it maps returned orders to the local Order, keeping orderId, amount and
 * currency.
 */
package com.galnotra.sdk.adkit.purchase

import com.galnotra.sdk.report.purchase.PurchaseReportApi as ReportOrdersApi

/**
 * 服务器上待上报给三方的购买订单：查询，上报后确认（由 report.purchase 的同一接口完成）
 */
class PurchaseReportApi {

    class AuthUser(val appId: String, val puid: String, val secToken: String)

    class Order(val orderId: String, val amount: Double, val currency: String)

    /**
     * 尚未上报的订单
     */
    suspend fun queryOrders(user: AuthUser): List<Order> =
        ReportOrdersApi.queryOrders(user.toReportUser()).map { Order(it.orderId, it.amount, it.currency) }

    /**
     * 确认订单已上报
     */
    suspend fun commitOrders(orderIds: List<String>, user: AuthUser) =
        ReportOrdersApi.commitOrders(orderIds, user.toReportUser())

    /**
     * Copies the three credentials field by field; both methods go through it.
     */
    private fun AuthUser.toReportUser() = ReportOrdersApi.AuthUser(appId, puid, secToken)
}
