/*
 * Sends a signed POST to an SDK host to fetch lab data for the given attributes, API key and
 * parameter key, then reports the outcome as a broadcast to this app. getLABParams picks debug or
 * release credentials from SDKConfig.isDebug(), signs the request, builds the URL from the first
 * configured host and a command path, adds the request fields to the common parameters, and
 * enqueues the call asynchronously. Each callback path ends in sendCustomDataResult. Exceptions
 * while building the body or request are only logged and send no broadcast, while ones from
 * building the URL reach the caller.
 */
package com.galnotra.sdk.gamekit.lab

import android.content.Intent
import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.util.EncryptUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.httpkit.OkHttpDefaults
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

object LABManager {
    private const val TAG = "LABHandler"

    /**
     * Created on first use and shared by every request from this object.
     */
    private val client: OkHttpClient by lazy {
        OkHttpDefaults.sdkServerClient()
    }

    private const val ACCESS_KEY_RELEASE = "YOUR_RELEASE_ACCESS_KEY"
    private const val ACCESS_SECRET_RELEASE = "YOUR_RELEASE_ACCESS_SECRET"
    private const val ACCESS_KEY_DEBUG = "YOUR_DEBUG_ACCESS_KEY"
    private const val ACCESS_SECRET_DEBUG = "YOUR_DEBUG_ACCESS_SECRET"

    /**
     * Reads the debug flag on each call, so key and secret match only while that flag stays the
     * same between the two calls.
     */
    private fun getAccessKey(): String {
        return if (SDKConfig.isDebug()) {
            ACCESS_KEY_DEBUG
        } else {
            ACCESS_KEY_RELEASE
        }
    }

    private fun getAccessSecret(): String {
        return if (SDKConfig.isDebug()) {
            ACCESS_SECRET_DEBUG
        } else {
            ACCESS_SECRET_RELEASE
        }
    }


    /**
     * Returns nothing. The result arrives later as a broadcast sent from OkHttp's callback thread.
     */
    fun getLABParams(attributes: String, apiKey: String, params_key: String) {
        val accessKey = getAccessKey()
        val accessSecret = getAccessSecret()
        val accessKeyParams = "access_key=$accessKey"
        // Fields are joined with no separators in the order apikey, attributes, param_key. For
        // example, apiKey "a", attributes "b" and param_key "c" give
        // "apikey=aattributes=bparam_key=c".
        val topicParams = "apikey=${apiKey}attributes=${attributes}param_key=$params_key"
        // The signature is MD5 over access-key part, topic part and secret in that order. The same
        // value is sent both in the query string and as "sign" in the body.
        val sign = EncryptUtils.encryptMD5(accessKeyParams + topicParams + accessSecret)

        val cmdMinPairs = Constants.HttpsConstants.CMD_FILE_MAP
        val path = cmdMinPairs[333] + "?access_key=$accessKey&signature=$sign"
        // Only the first host is used. An empty host list throws here, outside the try.
        val host = SDKConfig.configParams.sdkHostList[0]
        val baseUrl = host.toHttpUrl()
        val url = baseUrl.resolve(path).toString()

        val commonParams = HttpsEngine.getInstance().requestParamsWrapper.commonParams
        try {
            // JSONObject.put replaces any common parameter that has the same name as one of these
            // five fields.
            val jsonObject = JSONObject(commonParams)
            jsonObject.put("apikey", apiKey)
            jsonObject.put("param_key", params_key)
            jsonObject.put("attributes", attributes)
            jsonObject.put("access_key", accessKey)
            jsonObject.put("sign", sign)
            val requestBody =
                RequestBody.create("application/json".toMediaTypeOrNull(), jsonObject.toString())
            val request = Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Connection or I/O failure is reported with a fixed error code and empty
                    // message and data.
                    sendCustomDataResult(false, 10990302, "", "")
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        try {
                            // string() reads the whole body. A null parse result is thrown so the
                            // catch below reports it.
                            val jsonResponse = JsonResponse.parseData(path, response.body?.string())
                                    ?: throw IllegalStateException("lab jsonResponse is null".toString())
                            LLog.reportTraceLog(TAG, "lab response $jsonResponse")
                            val errCode = jsonResponse.errCode
                            val success = jsonResponse.data?.getBoolean("success") ?: false
                            val msg = jsonResponse.data?.getString("message") ?: ""
                            val labData = jsonResponse.data?.getString("lab_data") ?: ""
                            // Data is forwarded only when errCode is 0 and lab_data is non-empty.
                            // The server's success flag is passed through as is, so a broadcast
                            // can carry data with success false.
                            if (errCode == 0 && !TextUtils.isEmpty(labData)) {
                                sendCustomDataResult(success, errCode, msg, labData)
                            } else {
                                LLog.re(TAG, "lab response data = $jsonResponse")
                                sendCustomDataResult(false, 10990303, "data is null", "")
                            }

                        } catch (e: Exception) {
                            LLog.re(TAG, "lab response exception: $e")
                            sendCustomDataResult(false, 10990301, "lab response exception", "")
                        }
                    } else {
                        // The body is never read on this path, so it is closed here. The HTTP
                        // status, for example 404, becomes the error code.
                        response.close()
                        sendCustomDataResult(false, response.code, "on success exception", "")
                    }

                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            LLog.re(TAG, "lab exception: $e")
        }
    }


    /**
     * Broadcasts with type 55 and setPackage limits delivery to this app's package. If the
     * application is null, nothing is sent, and any exception is swallowed, so the caller gets no
     * signal.
     */
    private fun sendCustomDataResult(result: Boolean, errorCode: Int, msg: String, data: String) {
        try {
            val intent = Intent(Constants.BroadcastConstants.getRequiredAction(SDKConfig.getApplication()))
            intent.setPackage(SDKConfig.getContext()?.packageName)
            intent.putExtra("type", 55)
            intent.putExtra("success", result)
            intent.putExtra("", errorCode)
            intent.putExtra("lab_data", data)
            intent.putExtra("err_msg", msg)
            SDKConfig.getApplication()?.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
