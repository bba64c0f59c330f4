/*
 * Turns each agreement request into a server call tagged with a fresh call id. The server's answer
 * reaches contractObserver and is routed back by that id to the matching registry. Signing has two
 * stages: the server response must carry sign_params, which then go to the signing strategy. The
 * game's callback fires only after that strategy reports back. The observer is registered in init,
 * that is on first use of this object, before any request it sends.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallbackRegistry
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.cancellableTask
import com.galnotra.sdk.payment.PaymentPluginManager
import com.galnotra.sdk.payment.tpp.internal.handler.PayContractHandler
import com.galnotra.sdk.payment.tpp.internal.observer.PayContractObserver
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * 支付宝免密支付：查询（41）、签约（42）、解约（43）都经服务器完成；签约拿到的签约参数交给
 * TYPE_ALI_SIGN_CONTRACT 的支付策略去拉起支付宝。结果按请求里的 "call_id" 回到各自的回调表。
 */
internal object AgreementPayImpl : AgreementPay {

    private const val TAG = "AgreementPayImpl"
    private val SIGN_TYPE = PayType.TYPE_ALI_SIGN_CONTRACT

    /**
     * One registry per operation, so a call id is looked up only among calls of its own kind.
     */
    private val queryRegistry = CallbackRegistry<TppPaymentAgreementResult, Unit>()
    private val signRegistry = CallbackRegistry<Unit, Unit>()
    private val cancelRegistry = CallbackRegistry<Unit, Unit>()

    /** 签约请求发出时的界面，收到签约参数后用它拉起支付策略 */
    private var signActivityRef: WeakReference<Activity>? = null

    private val contractObserver = object : PayContractObserver() {
        // A null resp or any status other than 1, including a missing one, yields signed = false.
        override fun onQuerySuccess(info: Map<String, String>?, resp: JSONObject?) {
            // status 1 = 已签约
            val result = TppPaymentAgreementResult(resp?.optInt("status") == 1, SIGN_TYPE.payType)
            queryRegistry.callSuccess(callIdOf(info), result)
        }

        override fun onQueryFail(info: Map<String, String>?, errCode: Int) {
            queryRegistry.callError(callIdOf(info), errCode, "", Unit)
        }

        override fun onSignSuccess(info: Map<String, String>?, resp: JSONObject?) {
            val callId = callIdOf(info)
            val signParams = resp?.optString("sign_params").orEmpty()
            // This is a weak reference, so the activity may be null if it has been collected; it
            // is still passed on to getPayStrategy and signContract.
            val activity = signActivityRef?.get()
            val strategy = PaymentPluginManager.instance.getPayStrategy(activity, SIGN_TYPE, null)
            // Either gap completes the sign call with -1 instead of waiting for the strategy.
            if (signParams.isEmpty() || strategy == null) {
                LLog.re(TAG, "sign contract: no sign params or no strategy")
                signRegistry.callError(callId, -1, "", Unit)
                return
            }
            strategy.signContract(activity, signParams, object : BasePayStrategy.SignContractListener {
                override fun onSignContractSuccess() {
                    signRegistry.callSuccess(callId, Unit)
                }

                override fun onSignContractFailed(errorCode: Int) {
                    signRegistry.callError(callId, errorCode, "", Unit)
                }
            })
        }

        override fun onSignFail(info: Map<String, String>?, errCode: Int) {
            signRegistry.callError(callIdOf(info), errCode, "", Unit)
        }

        override fun onUnSignSuccess(info: Map<String, String>?, resp: JSONObject?) {
            cancelRegistry.callSuccess(callIdOf(info), Unit)
        }

        override fun onUnSignFail(info: Map<String, String>?, errCode: Int) {
            cancelRegistry.callError(callIdOf(info), errCode, "", Unit)
        }
    }

    init {
        Observables.getInternal().addObserver(contractObserver)
    }

    /**
     * Null when the map or key is missing or the value is not a number.
     */
    private fun callIdOf(info: Map<String, String>?): Long? = info?.get("call_id")?.toLongOrNull()

    override fun isAgreementPaySupported(payType: PayType): Boolean =
        payType == SIGN_TYPE && PaymentPluginManager.instance.isPayValid(payType)

    /**
     * A null callback returns EmptyTask without contacting the server.
     */
    override fun requestAgreementPaySignAsync(activity: Activity?, callback: ResultCallback<Unit, Unit>?): Task {
        callback ?: return EmptyTask
        if (activity == null || !isAgreementPaySupported(SIGN_TYPE)) {
            callback.onComplete(com.galnotra.sdk.core.async.CallResult.Error(50000006, "", Unit))
            return EmptyTask
        }
        // Each sign request replaces the stored activity, so the activity used later comes from
        // the latest request.
        signActivityRef = WeakReference(activity)
        // The call is registered before the request is sent, so its id is already in the registry
        // when the answer arrives.
        val call = signRegistry.newCall(callback)
        HandlerFactory.get(PayContractHandler::class.java)
            .signContract(SIGN_TYPE, hashMapOf("call_id" to call.callId.toString()))
        // Cancelling the returned task cancels the registered call.
        return cancellableTask { call.cancel() }
    }

    override fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementResult, Unit>?): Task {
        callback ?: return EmptyTask
        val call = queryRegistry.newCall(callback)
        HandlerFactory.get(PayContractHandler::class.java)
            .queryContractStatus(SIGN_TYPE, hashMapOf("call_id" to call.callId.toString()))
        return cancellableTask { call.cancel() }
    }

    override fun cancelAgreementPaySignAsync(callback: ResultCallback<Unit, Unit>?): Task {
        callback ?: return EmptyTask
        val call = cancelRegistry.newCall(callback)
        HandlerFactory.get(PayContractHandler::class.java)
            .unSignContract(SIGN_TYPE, hashMapOf("call_id" to call.callId.toString()))
        return cancellableTask { call.cancel() }
    }
}
