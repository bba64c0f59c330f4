package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.util.LLog

/**
 * 把支付策略的结果交回 [TppServiceImpl] 的回调表：按策略 init info 中的 "call_id" 找到对应调用。
 * 成功时记录本次支付方式（"call_pay_type"），供下次排序用。
 */
internal class ThirdPayListener(private val request: TppPaymentRequest) : BasePayStrategy.PayListener {

    /**
     * On success, any call_pay_type in the strategy's init info is recorded first. The price
     * prefers info's pay_value: "600" gives 600, while a missing or non-integer value such as
     * "6.00" falls back to request.value.
     */
    override fun onSuccess(code: Int, info: Map<String, String>?, strategy: BasePayStrategy?) {
        val callId = callIdOf(info, strategy)
        strategy?.initInfo?.get("call_pay_type")?.let { TppServiceImpl.recordPay(it) }
        val price = info?.get("pay_value")?.toIntOrNull() ?: request.value
        LLog.d(TAG, "onSuccess callId = $callId, code = $code, price = $price")
        TppServiceImpl.tppCallbackRegistry.callSuccess(callId, TppPayResult(request.productId, price))
    }

    override fun onFail(code: Int, info: Map<String, String>?, strategy: BasePayStrategy?) {
        val callId = callIdOf(info, strategy)
        LLog.d(TAG, "onFail callId = $callId, code = $code")
        TppServiceImpl.tppCallbackRegistry.callError(callId, code, "", Unit)
    }

    /**
     * The strategy's init info wins over the callback info; if neither holds a numeric call_id,
     * the result is null.
     */
    private fun callIdOf(info: Map<String, String>?, strategy: BasePayStrategy?): Long? =
        (strategy?.initInfo?.get("call_id") ?: info?.get("call_id"))?.toLongOrNull()

    companion object {
        private const val TAG = "ThirdPayListener"
    }
}
