/*
 * Plain result holder; extraData lives outside the constructor, so it is assigned after the result
 * is created.
 */
package com.galnotra.sdk.payment.iap

/**
 * 一次购买的结果：商品、价格与数量；[extraData] 带回收银台或商店的透传数据
 */
class IapPayResult(
    val productId: String,
    val price: Int,
    val quantity: Int,
) {
    var extraData: String? = null

    override fun toString(): String {
        return "IapPayResult(productId='$productId', price=$price, quantity=$quantity, extraData=$extraData)"
    }
}
