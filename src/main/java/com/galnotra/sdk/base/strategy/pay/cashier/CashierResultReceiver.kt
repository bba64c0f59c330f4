/*
 * Receives cashier result codes on the main thread and completes the caller's purchase task with a
 * CallResult built from them. Codes 0, 10036114, 10036121, 10036152 and -1 map to success or to
 * named errors, with the Bundle's ext string passed along. The cancel, fail and processing codes
 * are also reported through PaymentReporter. The two downgrade codes instead record the launch
 * type on the request and restart the purchase through the IAP service with forceIAP set,
 * forwarding that flow's result to the same task.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver

import com.galnotra.sdk.base.ui.Loading
import com.galnotra.sdk.base.ui.showLoading
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.payment.iap.IapPayResult
import com.galnotra.sdk.payment.iap.IapPurchaseRequest
import com.galnotra.sdk.payment.iap.IapServiceFactory
import com.galnotra.sdk.payment.report.PaymentReporter
import com.galnotra.sdk.plugin_pay.pay_cashier.R

import java.lang.ref.WeakReference

class CashierResultReceiver(
    activity: Activity,
    val task: ValueHolderTask<ResultCallback<IapPayResult, String>>,
    val request: IapPurchaseRequest,
) : ResultReceiver(Handler(Looper.getMainLooper())) {

    /**
     * Held weakly so a pending receiver does not keep the launching activity alive. It may
     * therefore be null by the time a downgrade runs.
     */
    private val activityRef = WeakReference(activity)

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Logging is wrapped so that a failure while formatting the line cannot stop the result
        // from being delivered.
        runCatching {
            LLog.i(
                "CashierServiceImpl",
                "STORE_CB src=cashier.result code=$resultCode sub= state= order= product=${request.productId} msg=${
                    resultData?.getString("error_name") ?: ""
                }"
            )
        }

        // 收银台回调的时间，用于上报支付回调
        val paymentCallbackTsMs = System.currentTimeMillis()

        // A missing Bundle and a missing ext both become an empty string.
        val ext = resultData?.getString("ext").orEmpty()

        // Each non-downgrade branch completes the task directly. The downgrade branches leave
        // completion to the IAP flow's callback.
        when (resultCode) {
            0 -> {
                // 收银台完成了支付
                val result = IapPayResult(request.productId, 0, 1)
                result.extraData = ext
                // If the task holds no callback, the result is dropped. Success is not reported
                // through reportCallback.
                task.value?.onComplete(CallResult.Success(result))
            }

            10036114 -> {
                val callResult = CallResult.Error<String>(
                    resultCode,
                    "payment_cancel",
                    ext,
                )
                task.value?.onComplete(callResult)
                this.reportCallback(resultCode, resultData, paymentCallbackTsMs)
            }

            10036121 -> {
                val callResult = CallResult.Error<String>(
                    resultCode,
                    "payment_fail",
                    ext,
                )
                task.value?.onComplete(callResult)
                this.reportCallback(
                    resultCode,
                    resultData,
                    paymentCallbackTsMs
                )
            }

            10036152 -> {
                val callResult = CallResult.Error<String>(
                    resultCode,
                    "payment_processing",
                    ext,
                )
                task.value?.onComplete(callResult)
                this.reportCallback(
                    resultCode,
                    resultData,
                    paymentCallbackTsMs
                )
            }

            CashierPayActivity.RESULT_DOWNGRADE_IAP -> {
                markDowngrade(LAUNCH_TYPE_USER_DOWNGRADE)
                downgradeIAP(activityRef.get(), task, request)
            }

            CashierPayActivity.RESULT_DOWNGRADE_IAP_NETWORK_ERROR -> {
                markDowngrade(LAUNCH_TYPE_SDK_DOWNGRADE)
                downgradeIAP(activityRef.get(), task, request)
            }

            -1 -> {
                // A -1 code without error_name, or with no Bundle at all, yields the message
                // "unknow".
                val error = resultData?.getString("error_name", "unknow") ?: "unknow"
                val callResult = CallResult.Error<String>(
                    resultCode,
                    error,
                    ext,
                )
                task.value?.onComplete(callResult)
            }

            else -> {
                val callResult = CallResult.Error<String>(
                    resultCode,
                    "unknow error.",
                    ext,
                )
                task.value?.onComplete(callResult)
            }
        }
    }

    private fun markDowngrade(launchType: String) {
        runCatching {
            // If setting the field fails, the failure is logged and the downgrade still proceeds.
            request.downgradeLaunchType = launchType
        }.onFailure {
            LLog.w("CashierServiceImpl", "downgradeLaunchType unavailable on this host. $it")
        }
    }

    private fun reportCallback(resultCode: Int, resultData: Bundle?, eventTsMs: Long) {
        runCatching {
            // Returns early without reporting when the code has no callback path. Any thrown error
            // is logged, not rethrown.
            val callbackInfo = toCashierCallbackInfo(
                resultCode = resultCode,
                errorName = resultData?.getString("error_name"),
                eventTsMs = eventTsMs,
            ) ?: return@runCatching
            PaymentReporter.reportPaymentCallback(request, callbackInfo, "")
        }.onFailure {
            LLog.e("CashierServiceImpl", "reportPaymentCallback failed. $it")
        }
    }

    private fun downgradeIAP(
        activity: Activity?,
        task: ValueHolderTask<ResultCallback<IapPayResult, String>>,
        request: IapPurchaseRequest,
    ) {
        var loading: Loading? = null;
        // When the activity has been collected, no loading dialog is shown and
        // launchPurchaseFlowAsync receives null.
        if (activity != null) {
            loading = activity.showLoading(
                activity.getString(R.string.lilith_sdk_abroad_connecting),
                false,
                0L
            )
        }
        // Skipped when cashierOptionParams is null.
        request.cashierOptionParams?.forceIAP = true
        IapServiceFactory.getInstance().launchPurchaseFlowAsync(
            activity,
            request,
            object : ResultCallback<IapPayResult, String> {
                override fun onComplete(result: CallResult<IapPayResult, String>) {
                    // The dialog is dismissed before the result is forwarded, whichever way the
                    // IAP flow ends.
                    loading?.dismiss()
                    task.value?.onComplete(result)
                }
            }
        )
    }

    companion object {
        // sdk 降级
        const val LAUNCH_TYPE_SDK_DOWNGRADE = "sdk_downgrade"
        // 用户点击降级
        const val LAUNCH_TYPE_USER_DOWNGRADE = "user_downgrade"
    }
}
