/*
 * Binds an email, phone, one-key or third-party account to the logged-in user. bind rejects null
 * inputs at once. Otherwise it launches on the main scope, picks the processor that matches the
 * parameter class and runs it with the BIND action. The outcome becomes Success(Unit) or an Error
 * with a BindFailResult, sent to the callback held by a ValueHolderTask. The returned Task cancels
 * both the holder and the coroutine, and cancellation is rethrown rather than reported.
 */
package com.galnotra.sdk.account.base.impl

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams
import com.galnotra.sdk.account.base.auth.AuthAction
import com.galnotra.sdk.account.base.auth.AuthContext
import com.galnotra.sdk.account.base.auth.AuthProcessor
import com.galnotra.sdk.account.base.auth.emailAuthProcessor
import com.galnotra.sdk.account.base.auth.mnoAuthProcessor
import com.galnotra.sdk.account.base.auth.phoneAuthProcessor
import com.galnotra.sdk.account.base.auth.thirdPartyAuthProcessor
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.domestic.params.OneKeyLoginParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.account.BindFailResult
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.cancellableTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 给当前登录用户绑定邮箱、手机或第三方账号
 */
class BindImpl {

    fun bind(activity: Activity?, params: IAccountParams?, callback: ResultCallback<Unit?, BindFailResult?>?): Task {
        // Missing input fails with 40000011 and returns EmptyTask. With a null callback nothing is
        // reported at all.
        if (activity == null || params == null || callback == null) {
            callback?.onComplete(CallResult.Error(40000011, "params cannot be null, please check", null))
            return EmptyTask
        }
        val holder = ValueHolderTask(callback)
        val job = MainScope().launch {
            val result: CallResult<Unit?, BindFailResult?> = try {
                val context = AuthContext(activity)
                // Only these four parameter classes can be bound. Any other class fails with
                // 10020016.
                when (params) {
                    is EmailLoginParams -> run(emailAuthProcessor, params, context)
                    is PhoneParams -> run(phoneAuthProcessor, params, context)
                    is OneKeyLoginParams -> run(mnoAuthProcessor, params, context)
                    is ThirdAbroadParams, is DomesticThirdPartyParams -> run(thirdPartyAuthProcessor, params, context)
                    else -> throw GeneralException(10020016, "unsupported bind params $params")
                }
                CallResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: GeneralException) {
                // Server failures carry a JSONObject extra, which goes into BindFailResult.
                // Interceptor errors whose extra is ExtraInfo, such as a forbidden user, give a
                // BindFailResult with null data.
                CallResult.Error(e.errCode, e.errMsg, BindFailResult(e.extra as? JSONObject))
            } catch (e: Throwable) {
                LLog.re(TAG, "bind fail", e)
                CallResult.Error(-1, e.message ?: "", null)
            }
            // Delivered on the main thread, and skipped when the holder has no value.
            holder.value?.onComplete(result)
        }
        return cancellableTask {
            holder.cancel()
            job.cancel()
        }
    }

    private suspend fun <P : IAccountParams> run(processor: AuthProcessor<P>, params: P, context: AuthContext) {
        // The response is discarded, since a bind reports only success or failure.
        processor.process(AuthAction.BIND, params, context)
    }

    companion object {
        private const val TAG = "BindImpl"
    }
}
