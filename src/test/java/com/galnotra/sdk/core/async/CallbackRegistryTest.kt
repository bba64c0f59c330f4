/*
 * Checks that CallbackRegistry delivers a call's result to its callback at most once: an error
 * sent after a success is dropped, and a cancelled call ignores a later success.
 */
package com.galnotra.sdk.core.async

import org.junit.Assert.assertEquals
import org.junit.Test

class CallbackRegistryTest {

    @Test
    fun resultReachesCallbackOnceAndNotAfterCancel() {
        val registry = CallbackRegistry<String, Unit>()
        val results = mutableListOf<String>()
        val callback = ResultCallback<String, Unit> { results.add(it.toString()) }

        val call = registry.newCall(callback)
        registry.callSuccess(call.callId, "paid")
        registry.callError(call.callId, 50000004, "", Unit)

        val cancelled = registry.newCall(callback)
        cancelled.cancel()
        registry.callSuccess(cancelled.callId, "late")

        // The callback argument is recorded as text: one Success carrying "paid", and nothing from
        // the error or the cancelled call.
        assertEquals(listOf("Success(data=paid)"), results)
    }
}
