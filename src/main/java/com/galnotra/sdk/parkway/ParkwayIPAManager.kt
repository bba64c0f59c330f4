/*
 * Runs network diagnosis against each parkway endpoint for an envId, unless the SDK cancelled
 * diagnosis after this instance was created. Each instance captures the shared generation counter
 * when constructed, and cancelPendingDiagnosis increments it and cancels work under the fixed key.
 * Older instances therefore see themselves as stale, both before handing work to DiagnosisReflect
 * and again when that work runs.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.diagnosis.DiagnosisReflect
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.HttpUrl.Companion.toHttpUrl

internal class ParkwayIPAManager {

    /**
     * Captured once at construction and compared with the shared counter by isStale.
     */
    private val generation = currentGeneration.get()

    fun diagnosis(envId: String) {
        if (isStale()) {
            LLog.d(TAG, "sdk uninitialized after fetch started, skip diagnosis")
            return
        }
        val testUrls = buildDiagnosisUrls(envId)
        if (testUrls.isEmpty()) return
        if (!DiagnosisReflect.runWhenValid(PENDING_KEY) { runDiagnosis(testUrls) }) {
            LLog.d(TAG, "diagnosis not available.")
        }
    }

    private fun isStale(): Boolean {
        return generation != currentGeneration.get()
    }

    private fun buildDiagnosisUrls(envId: String): List<String> {
        return ParkwayEndpoint.getEndpointList(
            SDKConfig.isForeign,
            SDKConfig.isFarlight
        ).mapNotNull { endpoint ->
            try {
                // Each URL gets the env's json path and the current time in milliseconds as "v";
                // an endpoint that fails to parse is dropped, and if all are dropped diagnosis is
                // skipped.
                endpoint.toHttpUrl().newBuilder()
                    .encodedPath("/park/parkway/$envId.json")
                    .addQueryParameter("v", System.currentTimeMillis().toString())
                    .build().toString()
            } catch (ex: Exception) {
                LLog.d(TAG, "parkway diagnosis exception $ex")
                null
            }
        }
    }

    private fun runDiagnosis(testUrls: List<String>) {
        if (isStale()) {
            LLog.d(TAG, "sdk uninitialized before diagnosis run, skip")
            return
        }
        testUrls.forEach { testUrl ->
            LLog.d(TAG, "parkway diagnosis endpoint: $testUrl")
            DiagnosisReflect.mtr(testUrl) { type, ret ->
                LLog.d(TAG, "mtr response, type=$type, ret=$ret")
            }
            DiagnosisReflect.http(testUrl) { type, ret ->
                LLog.d(TAG, "http response, type=$type, ret=$ret")
            }
        }
    }

    companion object {
        private const val TAG = "ParkwayIPAManager"
        private const val PENDING_KEY = "parkway_ipa"

        private val currentGeneration = AtomicInteger()

        @JvmStatic
        fun cancelPendingDiagnosis() {
            // Incrementing makes every existing instance stale, since their captured generation no
            // longer matches.
            currentGeneration.incrementAndGet()
            DiagnosisReflect.cancelPending(PENDING_KEY)
        }
    }
}
