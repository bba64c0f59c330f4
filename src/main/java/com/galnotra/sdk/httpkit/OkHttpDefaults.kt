package com.galnotra.sdk.httpkit

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The shared OkHttp clients: one for any host, one for the SDK server (retries on a dropped
 * connection). Both share one connection pool and dispatcher.
 */
object OkHttpDefaults {
    private const val TIMEOUT_SECONDS = 15L

    private val default: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    private val sdkServer: OkHttpClient by lazy {
        default.newBuilder().retryOnConnectionFailure(true).build()
    }

    @JvmStatic
    fun defaultClient(): OkHttpClient = default

    @JvmStatic
    fun sdkServerClient(): OkHttpClient = sdkServer
}
