/*
 * Turns the callback-based IIdentify.identify into a suspend function: the coroutine waits until
 * the IdentifyCallback fires, then resumes with the User on success or throws a GeneralException
 * carrying the error code on failure. Every resume goes through a ContinuationOnce that wraps the
 * continuation.
 */
package com.galnotra.sdk.compliance

import android.app.Activity
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.compliance.identify.interfaces.IIdentify
import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback
import com.galnotra.sdk.core.async.ContinuationOnce
import com.galnotra.sdk.core.async.GeneralException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Get app identify result
 *
 * @throws GeneralException if fail
 */
suspend fun IIdentify.identify(activity: Activity, params: IIdentifyParams): User {
    return suspendCoroutine { continuation ->
        val once = ContinuationOnce(continuation)
        // This calls the three-argument identify overload that takes a callback, not this suspend
        // extension.
        identify(activity, params, object : IdentifyCallback {
            override fun onFail(errCode: Int, errMsg: String?) {
                // A null errMsg is replaced with "identify fail".
                once.resumeWithException(GeneralException(
                    errCode,
                    errMsg ?: "identify fail"
                ))
            }

            override fun onSuccess(user: User) {
                once.resume(user)
            }
        })
    }
}
