/*
 * Extension helpers that tag a Trace with action, result and error-code attributes. Each returns
 * the Trace from putAttribute, so calls can be chained. The result value is 1 for success, 2 for
 * failure and 3 for cancellation.
 */
package com.galnotra.sdk.base.report

import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException

// 便捷方法 //

fun Trace.setAction(action: String): Trace {

    return putAttribute("action", action)
}
fun Trace.setSuccess(): Trace
        = putAttribute("result", "1")

fun Trace.setFailed(): Trace
        = putAttribute("result", "2")

fun Trace.setFailed(errCode: Int): Trace
        = setFailed().putAttribute("code", errCode.toString())

fun Trace.setCancelled(): Trace
        = putAttribute("result", "3")

fun Trace.setCallResult(callResult: CallResult<*, *>): Trace
{

    return when (callResult) {
            is CallResult.Error -> return setFailed(callResult.errCode)
            is CallResult.Success -> return setSuccess()
        }
}

fun Trace.setThrowable(t: Throwable): Trace {

    return when (t) {
        is CancellationException -> setCancelled()
        else -> {
            val trace = putAttribute("result", "2")
            // Only a GeneralException supplies an error code. Any other throwable records a
            // failure with a blank code.
            val code = (t as? GeneralException)?.errCode
            trace.putAttribute("code", code?.toString() ?: "")
        }
    }
}
