/*
 * Third-party payment contract: pay-type listing, direct payment, QR-code ordering and
 * order-status query. Each async method takes a nullable request and callback and returns a Task.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * 第三方支付（支付宝、微信、扫码等）服务
 */
interface TppService {

    fun getAvailablePayTypes(): List<PayType>

    fun requestPayAsync(
        activity: Activity?,
        request: TppPaymentRequest?,
        callback: ResultCallback<TppPayResult, Unit>?
    ): Task

    fun requestScanToPayOrderAsync(
        activity: Activity?,
        request: TppPaymentRequest?,
        callback: ResultCallback<TppScanToPayOrder, Unit>?
    ): Task

    fun queryOrderStatusAsync(orderNo: String?, callback: ResultCallback<Int, Unit>?): Task
}
