/*
 * Bridges an OkHttp call into a suspending function that enqueues the call and resumes with the
 * response or the IOException.
 */
package com.galnotra.sdk.httpkit

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Sends the call without blocking the coroutine; cancelling the coroutine cancels the call.
 */
suspend fun Call.executeAsync(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    // The cancellation handler is installed before enqueue, so an early cancel still reaches the
    // call.
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // If the coroutine is already cancelled, the undelivered response is closed so its
            // connection is released.
            continuation.resume(response) { response.close() }
        }
    })
}
