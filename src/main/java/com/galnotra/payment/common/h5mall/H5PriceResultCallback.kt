package com.galnotra.payment.common.h5mall

/**
 * 商城价格查询结果：成功时 data 为价格数据的 JSON 文本，失败时为空串
 */
fun interface H5PriceResultCallback {
    fun onResult(success: Boolean, resultCode: Int, data: String)
}
