/*
 * Runs a password reset as a coroutine on the main scope and reports the outcome to a
 * ResultCallback through the returned Task. The generic entry checks its inputs first. It then
 * hands the second overload a suspend block that calls the processor with a new PassContext. The
 * second overload turns the PassResponse into a PassResult or an error.
 */
package com.galnotra.sdk.account.base.pass

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

fun <P : Any> resetPassAsync(
    activity: Activity?, resetPassParams: P?, action: PassAction,
    callback: ResultCallback<PassResult, Unit>?,
    processor: PassProcessor<in P>
): Task {
    // Missing arguments complete the callback, when there is one, with error 40000011 and return
    // EmptyTask without starting work.
    return if (activity == null || resetPassParams == null || callback == null) {
        callback?.onComplete(
            CallResult.Error(
                40000011,
                "params cannot be null, please check",
                Unit
            )
        )
        EmptyTask
    } else {
        resetPassAsync(callback) {
            processor.proceed(action, resetPassParams, PassContext(activity))
        }
    }
}

fun resetPassAsync(
    callback: ResultCallback<PassResult, Unit>,
    doReset: suspend () -> PassResponse
): Task {
    val task = ValueHolderTask(callback)

    MainScope().launch {
        try {
            val response = doReset()
            val appToken = response.data.optString("app_token")
            val appUid = response.data.optLong("app_uid")
            // A missing or blank app_token is reported as error 40000009; a missing app_uid
            // becomes 0 through optLong.
            if (appToken.isNullOrBlank()) {
                task.value?.onComplete(
                    CallResult.Error(
                        40000009,
                        "",
                        Unit
                    )
                )
            } else {
                task.value?.onComplete(
                    CallResult.Success(
                        PassResult(
                            appUid,
                            appToken
                        )
                    )
                )
            }
        } catch (e: GeneralException) {
            task.value?.onComplete(CallResult.Error(e.errCode, e.errMsg, Unit))
        } catch (e: Throwable) {
            LLog.re(
                "Reset",
                "unknown error",
                e
            )
            task.value?.onComplete(CallResult.Error(-1, e.message ?: "unknown error", Unit))
        }
    }

    return task
}
