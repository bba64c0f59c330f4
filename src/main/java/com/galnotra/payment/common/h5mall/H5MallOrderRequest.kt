package com.galnotra.payment.common.h5mall

/**
 * 商城下单参数，原样拼进网页收银台地址
 */
data class H5MallOrderRequest(
    val productId: String,
    val productName: String,
    val quantity: Int,
    val ext: String,
    val notify_area: String,
)
