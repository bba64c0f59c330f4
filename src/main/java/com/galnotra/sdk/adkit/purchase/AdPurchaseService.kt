/*
 * Neither method returns a result, so outcomes surface only through side effects.
 */
package com.galnotra.sdk.adkit.purchase

/**
 * 购买事件补报：轮询服务器上未上报的订单（[restart]），确认单个订单已上报（[commitOrder]）
 */
interface AdPurchaseService {
    fun restart()

    fun commitOrder(orderId: String)
}
