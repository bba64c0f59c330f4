/*
 * Bridges reset-password observer callbacks to a suspended coroutine. The first success or failure
 * unregisters the observer. It then resumes the continuation with a PassResponse or a
 * GeneralException.
 */
package com.galnotra.sdk.account.base.pass

import com.galnotra.sdk.account.base.observer.ResetPassObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.core.async.GeneralException
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class OneTimeResetPassObserver(
    private val cont: Continuation<PassResponse>
) : ResetPassObserver() {

    override fun onSuccess(errCode: Int, request: Map<String, String>?, response: JSONObject?) {
        // Removing itself first keeps later notifications from reaching a continuation that was
        // already resumed.
        Observables.getInternal().deleteObserver(this)
        if (response != null) {
            cont.resume(PassResponse(response))
        } else {
            // A success with no response body still fails, carrying the success errCode and no
            // extra data.
            cont.resumeWithException(
                GeneralException(
                    errCode,
                    "reset response empty",
                    null
                )
            )
        }
    }

    override fun onFail(
        cmd: Int,
        errCode: Int,
        request: Map<String, String>?,
        data: JSONObject?
    ) {
        Observables.getInternal().deleteObserver(this)
        cont.resumeWithException(
            GeneralException(
                errCode,
                "reset failed",
                data
            )
        )
    }
}
