package com.galnotra.sdk.payment.tpp

/**
 * 扫码支付订单：二维码内容、订单号，以及剩余有效时间（毫秒，-1 表示不过期或已过期）
 */
data class TppScanToPayOrder(
    val qrCode: String,
    val serial: String,
    val ttl: Long,
)
