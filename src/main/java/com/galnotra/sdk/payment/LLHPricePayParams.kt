/*
 * Price-based payment params, where the caller gives an amount, name and description rather than a
 * product, and may set currency and goodsId after construction.
 */
package com.galnotra.sdk.payment

data class LLHPricePayParams(
    val payValue: Int,//支付金额
    val payName: String,//支付名称
    val payDesc: String,//支付描述
    override val payContext: String? = null,
    override val notifyArea: String?,
) : LLHPayParams(payContext = payContext, notifyArea = notifyArea) {
    /**
     * 货币单位，默认人民币，格式要求：
     *
     * > ISO 4217 3-letter code
     */
    var currency: String = "CNY"
    /**
     * 以价格方式购买时支持
     * 服务器给定的商品ID
     */
    var goodsId: String? = null
}
