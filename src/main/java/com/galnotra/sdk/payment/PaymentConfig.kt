/*
 * Process-wide holder; the volatile field lets any thread see the latest assigned URL.
 */
package com.galnotra.sdk.payment

/**
 * 支付配置：游戏设置的支付结果通知地址，每次支付时带给服务器（空则不带）
 */
object PaymentConfig {
    @Volatile
    var notifyUrl: String? = null
}
