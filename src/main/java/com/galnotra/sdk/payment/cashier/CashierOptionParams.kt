/*
 * Options carried with a store purchase that steer the cashier decision. forceIAP is mutable so it
 * can be flipped after construction, and decisionExt is set apart from the constructor.
 */
package com.galnotra.sdk.payment.cashier

/**
 * 收银台展示参数
 * @property forceIAP 为 true 时跳过收银台决策，直接走商店内购
 * @property preference 用户偏好的支付方式，上报给决策接口
 */
class CashierOptionParams @JvmOverloads constructor(
    var forceIAP: Boolean = false,
    val bonusName: String? = null,
    val bonusQuantity: Int = 0,
    val preference: LLHStoreKitPaymentPreference? = null,
    val paymentTraceId: String? = null,
) {
    /**
     * 决策接口的扩展数据，原样透传
     */
    var decisionExt: String? = null

    /**
     * Hand-written because this is not a data class; it also prints decisionExt, which the
     * constructor does not take.
     */
    override fun toString(): String {
        return "CashierOptionParams(forceIAP=$forceIAP, bonusName=$bonusName, bonusQuantity=$bonusQuantity, " +
                "preference=$preference, paymentTraceId=$paymentTraceId, decisionExt=$decisionExt)"
    }
}
