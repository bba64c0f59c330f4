/*
 * Fetches a device score asynchronously. It posts a JSON description of this device's SoC and
 * build properties to the configured URL, and passes the response's data object to the callback.
 * The last parsed success is kept in a volatile field shared by all calls. A caller that passes
 * useCache gets that result back at once, on its own thread, with no request. Errors use negative
 * local codes for a bad URL, a network failure and a parse failure, and use the HTTP status
 * otherwise.
 */
package com.galnotra.sdk.gamekit.devicescore

import android.os.Build
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.SimpleResultCallback
import com.galnotra.sdk.httpkit.OkHttpDefaults
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * 设备评分：把本机 SoC 信息（系统属性）POST 到配置的 device_score 地址（ConfigParmsInfo.deviceScoreUrl），
 * 应答 JSON 的 data（没有时为整个应答）作为结果。useCache 时复用本进程内上次成功的结果
 */
object DeviceScoreManager {

    private const val TAG = "DeviceScoreManager"
    /**
     * ERR_NO_URL covers both a blank setting and a URL that OkHttp rejects.
     */
    private const val ERR_NO_URL = -400
    private const val ERR_NETWORK = -2
    private const val ERR_PARSE = -1

    @Volatile
    private var cached: JSONObject? = null

    /**
     * The callback runs on the calling thread for a cache hit or a URL error, and on an OkHttp
     * dispatcher thread after a request.
     */
    fun getDeviceScoreAsync(useCache: Boolean, callback: SimpleResultCallback<JSONObject, Unit>) {
        val last = cached
        // Without useCache a fresh request is sent even when a cached result exists, and its
        // success replaces that result.
        if (useCache && last != null) {
            callback.onSuccess(last)
            return
        }
        val url = SDKConfig.configParams.deviceScoreUrl
        if (url.isNullOrBlank()) {
            callback.onError(ERR_NO_URL, "device score url not configured", Unit)
            return
        }
        // Request.Builder.url throws IllegalArgumentException for a string that is not an http or
        // https URL, such as one with no scheme.
        val request = try {
            Request.Builder().url(url)
                .post(socInfo().toString().toRequestBody("application/json".toMediaTypeOrNull()))
                .build()
        } catch (e: Exception) {
            callback.onError(ERR_NO_URL, "invalid device score url: $url", Unit)
            return
        }
        OkHttpDefaults.sdkServerClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LLog.w(TAG, "getDeviceScore failed", e)
                callback.onError(ERR_NETWORK, e.message ?: "network error", Unit)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // The body is read before the status check, so error responses still pass
                    // their text to the callback; a missing body becomes an empty string.
                    val body = it.body?.string().orEmpty()
                    if (!it.isSuccessful) {
                        // A non-2xx status such as 503 is passed as the error code, with the raw
                        // body as the message.
                        callback.onError(it.code, body, Unit)
                        return
                    }
                    // Falls back to the whole object when "data" is absent or not an object:
                    // {"score":5} yields itself, while {"data":{"score":5}} yields the inner
                    // object. A non-JSON or empty body throws and becomes null.
                    val data = runCatching { JSONObject(body).let { json -> json.optJSONObject("data") ?: json } }.getOrNull()
                    if (data == null) {
                        callback.onError(ERR_PARSE, "invalid response: $body", Unit)
                    } else {
                        // Only successful parses are cached; a failure leaves any earlier result
                        // in place.
                        cached = data
                        callback.onSuccess(data)
                    }
                }
            }
        })
    }

    /**
     * Missing properties are sent as empty strings, so all nine keys are always present. cpu_abi
     * takes only the first, most preferred ABI, and cpu_cores is a number.
     */
    private fun socInfo(): JSONObject = JSONObject().apply {
        put("soc_model", getSystemProp("ro.soc.model").orEmpty())
        put("soc_manufacturer", getSystemProp("ro.soc.manufacturer").orEmpty())
        put("board_platform", getSystemProp("ro.board.platform").orEmpty())
        put("hardware", getSystemProp("ro.hardware").orEmpty())
        put("device_model", Build.MODEL.orEmpty())
        put("device_brand", Build.BRAND.orEmpty())
        put("os_version", Build.VERSION.RELEASE.orEmpty())
        put("cpu_abi", Build.SUPPORTED_ABIS.firstOrNull().orEmpty())
        put("cpu_cores", Runtime.getRuntime().availableProcessors())
    }
}
