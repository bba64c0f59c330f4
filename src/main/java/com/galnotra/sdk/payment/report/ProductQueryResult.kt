/*
 * The private constructor forces creation through success or failure. This keeps the two field
 * groups exclusive: success leaves the error fields null, and failure leaves price and currency
 * null.
 */
package com.galnotra.sdk.payment.report

/**
 * 商品查询结果（上报用）：成功时带价格（微单位）与币种，失败时带错误码与信息
 */
class ProductQueryResult private constructor(
    val success: Boolean,
    val priceMicros: String?,
    val currency: String?,
    val errorCode: String?,
    val errorMessage: String?,
) {
    companion object {
        @JvmStatic
        fun success(priceMicros: String?, currency: String?) =
            ProductQueryResult(true, priceMicros, currency, null, null)

        @JvmStatic
        fun failure(errorCode: String?, errorMessage: String?) =
            ProductQueryResult(false, null, null, errorCode, errorMessage)
    }
}
