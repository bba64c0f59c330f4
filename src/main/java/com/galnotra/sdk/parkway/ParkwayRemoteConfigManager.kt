/*
 * Downloads an env id's parkway config and report config as raw strings from one endpoint,
 * suspending until the OkHttp call answers. Both fetches share one lazily built client, whose call
 * timeout covers the whole request. Failures reach the caller as GetParkwayConfigException with
 * the HTTP code, "-1" for I/O errors, or "-3" when the endpoint does not parse as an http or https
 * URL.
 */
package com.galnotra.sdk.parkway

import com.galnotra.sdk.common.util.LLog
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Fetches the raw parkway configs of an env id from one endpoint:
 * GET <endpoint>/park/parkway/<envId>.json and <endpoint>/park/parkway/<envId>_report.json.
 * Each request is bounded by [timeout] (milliseconds) as a whole.
 */
internal class ParkwayRemoteConfigManager(private val timeout: Long) {

    /**
     * Lazy, so no client or connection pool is created unless a fetch actually runs.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().callTimeout(timeout, TimeUnit.MILLISECONDS).build()
    }

    @Throws(GetParkwayConfigException::class)
    suspend fun fetchParkwayConfig(endpoint: String, envId: String): String = fetch(endpoint, "$envId.json")

    @Throws(GetParkwayConfigException::class)
    suspend fun fetchReportConfig(endpoint: String, envId: String): String = fetch(endpoint, "${envId}_report.json")

    private suspend fun fetch(endpoint: String, file: String): String {
        val url = endpoint.toHttpUrlOrNull()?.newBuilder()
            ?.encodedPath("/park/parkway/$file")
            ?.addQueryParameter("v", System.currentTimeMillis().toString())
            ?.build()
            ?: throw GetParkwayConfigException("-3", "bad endpoint $endpoint")
        LLog.d(TAG, "fetch $url")
        return suspendCancellableCoroutine { cont ->
            val call = client.newCall(Request.Builder().url(url).get().build())
            // Cancelling the coroutine also cancels the HTTP call.
            cont.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    cont.resumeWithException(GetParkwayConfigException("-1", "$url: $e"))
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        val body = try {
                            // Reading the body can fail mid-stream, and such a failure is reported
                            // as "-1" like a network error.
                            it.body?.string()
                        } catch (e: IOException) {
                            cont.resumeWithException(GetParkwayConfigException("-1", "$url: $e"))
                            return
                        }
                        // A success status with an empty or missing body is still an error,
                        // reported with the status code, for example "200".
                        if (it.isSuccessful && !body.isNullOrEmpty()) {
                            cont.resume(body)
                        } else {
                            cont.resumeWithException(GetParkwayConfigException(it.code.toString(), "$url answered ${it.code}"))
                        }
                    }
                }
            })
        }
    }

    companion object {
        private const val TAG = "ParkwayRemoteConfig"
    }
}
