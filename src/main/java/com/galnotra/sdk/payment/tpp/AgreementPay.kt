/*
 * Contract for agreement payment; each async method takes a nullable callback and returns a Task
 * for the pending call.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * 免密支付（协议支付）：签约、查询签约状态、解约
 */
interface AgreementPay {

    fun isAgreementPaySupported(payType: PayType): Boolean

    fun requestAgreementPaySignAsync(activity: Activity?, callback: ResultCallback<Unit, Unit>?): Task

    fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementResult, Unit>?): Task

    fun cancelAgreementPaySignAsync(callback: ResultCallback<Unit, Unit>?): Task
}
