/*
 * Single query interface; PaymentModuleLoader registers PaymentPluginManager as its
 * implementation.
 */
package com.galnotra.sdk.payment

import com.galnotra.sdk.common.constant.PayType

/**
 * 支付插件服务：某支付方式当前是否可用（配置开关与参数）
 */
interface PaymentService {
    fun isPayValid(payType: PayType): Boolean
}
