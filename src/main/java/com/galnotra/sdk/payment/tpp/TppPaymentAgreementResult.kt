package com.galnotra.sdk.payment.tpp

/**
 * 免密支付签约状态
 * @property signed 是否已签约
 * @property payType 签约的支付方式
 */
data class TppPaymentAgreementResult(
    val signed: Boolean,
    val payType: Int,
)
