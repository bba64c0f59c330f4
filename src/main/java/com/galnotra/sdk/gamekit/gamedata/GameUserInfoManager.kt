/*
 * Stores, fetches and clears one per-user entry, under the fixed key game_user_info_key, on the
 * SDK server, and reports outcomes to the game through a broadcast. saveRecord turns a string map
 * into JSON, URL-encodes it and posts it. loadRecord sends the user's credentials as query
 * parameters and turns the decoded value back into a map. deleteRecord posts an empty value. Each
 * method first checks for a signed-in user, then makes an asynchronous OkHttp call, and reports
 * its handled outcomes through sendCustomDataResult tagged 52 (save), 53 (load) or 54 (delete).
 */
package com.galnotra.sdk.gamekit.gamedata

import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.httpkit.OkHttpDefaults
import java.io.IOException
import java.io.Serializable
import java.net.URLDecoder
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

object GameUserInfoManager {
    private const val TAG = "GameUserInfoManager"
    /**
     * Built lazily on first use, then shared by all three requests.
     */
    private val client: OkHttpClient by lazy { OkHttpDefaults.sdkServerClient() }
    private const val GAME_USER_URL = "/api/park/sdk/kvserver/user/customkv"
    /**
     * Sent as the map for load results that carry no decoded data: no user, an empty stored value,
     * or any error.
     */
    internal val resultMap = hashMapOf<String, String>()

    // Clear game user data on custom kv server by saving an empty value.
    fun deleteRecord() {
        // This early exit sends its broadcast on the caller's thread. Results after enqueue arrive
        // on OkHttp callback threads instead.
        if (ServiceManager.getInstance().get(AccountService::class.java)?.currentUser == null) {
            sendCustomDataResult(false, 10990200, 54, null)
            return
        }

        // Resolving an absolute path against the first configured host replaces any path the host
        // URL had.
        val url = SDKConfig.configParams.sdkHostList[0].toHttpUrl().resolve(GAME_USER_URL).toString()
        val requestParams = HttpsEngine.getInstance().requestParamsWrapper.commonParams
        try {
            // The body is the common request parameters plus key and value. Sending an empty value
            // overwrites the stored entry, which is how deletion works here.
            val bodyJson = JSONObject(requestParams).apply {
                put("key", "game_user_info_key")
                put("value", "")
            }
            val body = RequestBody.create(
                "application/json".toMediaTypeOrNull(), bodyJson.toString()
            )
            val request: Request = Request.Builder()
                .url(url).post(body).build()
            // enqueue returns at once, so deleteRecord finishes before the result is known.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LLog.re(TAG, "deleteRecord onFailure: $e")
                    sendCustomDataResult(false, 10990204, 54, null)
                }

                override fun onResponse(call: Call, response: Response) {
                    // isSuccessful means an HTTP 2xx status. Only then is the JSON envelope
                    // parsed, and success further requires errCode 200 inside it.
                    if (response.isSuccessful) {
                        try {
                            // A null parse result is turned into an exception, so it lands in the
                            // catch below and reports the same code as a transport failure.
                            val jsonResponse = JsonResponse.parseData(GAME_USER_URL, response.body?.string())
                                    ?: throw IllegalStateException("game user data jsonResponse is null")
                            LLog.reportTraceLog(TAG, "game user data response $jsonResponse")
                            when {
                                jsonResponse.errCode == 200 -> sendCustomDataResult(true,
                                    0, 54, null)
                                else -> sendCustomDataResult(false, jsonResponse.errCode,
                                    54, null)
                            }
                        } catch (e: Exception) {
                            LLog.re(TAG, "game user data response exception: $e")
                            sendCustomDataResult(false, 10990204, 54, null)
                        }
                    } else {
                        // The body is closed without being read. The HTTP status itself becomes
                        // the reported code, so the game may get, for example, 500 rather than an
                        // SDK code.
                        response.close()
                        sendCustomDataResult(false, response.code, 54, null)
                    }
                }
            })
        } catch (e: Exception) {
            // Catches failures while building the JSON or the request, before anything is
            // enqueued.
            sendCustomDataResult(false, 10990204, 54, null)
        }
    }

    // Save game user data to custom kv server.
    fun saveRecord(record: Map<String, String>?) {
        // This check runs before the login check, so an empty record reports 10990201 even when no
        // user is signed in.
        if (record.isNullOrEmpty()) {
            sendCustomDataResult(false, 10990201, 52, null)
            return
        }

        if (ServiceManager.getInstance().get(AccountService::class.java)?.currentUser == null) {
            sendCustomDataResult(false, 10990200, 52, null)
            return
        }

        val url = SDKConfig.configParams.sdkHostList[0].toHttpUrl().resolve(GAME_USER_URL).toString()
        val requestParams = HttpsEngine.getInstance().requestParamsWrapper.commonParams
        try {
            val bodyJson = JSONObject(requestParams).apply {
                put("key", "game_user_info_key")
                // Worked example: {"a":"b c"} becomes the JSON text {"a":"b c"}, which is then
                // sent as %7B%22a%22%3A%22b+c%22%7D.
                put("value", encode(Gson().toJson(record)))
            }
            val body = RequestBody.create(
                "application/json".toMediaTypeOrNull(), bodyJson.toString()
            )
            val request: Request = Request.Builder()
                    .url(url).post(body).build()
            // Same flow as deleteRecord. Transport and parse failures report 10990202 under action
            // 52.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LLog.re(TAG, "saveRecord onFailure: $e")
                    sendCustomDataResult(false, 10990202, 52, null)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        try {
                            val jsonResponse = JsonResponse.parseData(GAME_USER_URL, response.body?.string())
                                    ?: throw IllegalStateException("game user data jsonResponse is null")
                            LLog.reportTraceLog(TAG, "game user data response $jsonResponse")
                            when {
                                jsonResponse.errCode == 200 -> sendCustomDataResult(true, 0, 52, null)
                                else -> sendCustomDataResult(false, jsonResponse.errCode, 52, null)
                            }
                        } catch (e: Exception) {
                            LLog.re(TAG, "game user data response exception: $e")
                            sendCustomDataResult(false, 10990202, 52, null)
                        }
                    } else {
                        response.close()
                        sendCustomDataResult(false, response.code, 52, null)
                    }
                }
            })
        } catch (e: Exception) {
            LLog.re(TAG, "save custom data exception : $e")
            sendCustomDataResult(false, 10990202, 52, null)
        }
    }

    // Resolve game user data from custom kv server.
    fun loadRecord() {
        // Load puts the credentials in the query string because it sends no body, unlike save and
        // delete.
        val currentUser = ServiceManager.getInstance().get(AccountService::class.java)?.currentUser
        if (currentUser == null) {
            sendCustomDataResult(false, 10990200, 53, resultMap)
            return
        }

        // No method is set on the builder, so OkHttp sends a GET.
        val request: Request = Request.Builder()
                .url(SDKConfig.configParams.sdkHostList[0].toHttpUrl()?.resolve(GAME_USER_URL)?.newBuilder()
                        ?.addQueryParameter("app_uid", currentUser.appUid.toString())
                        ?.addQueryParameter("app_token", currentUser.appToken)
                        ?.addQueryParameter("app_id", SDKConfig.configParams.appId)
                        ?.addQueryParameter("game_id", SDKConfig.configParams.gameId)
                        ?.addQueryParameter("env_id", SDKConfig.envId)
                        ?.addQueryParameter("key", "game_user_info_key").toString())
                .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LLog.re(TAG, "loadRecord failure, exception = $e")
                sendCustomDataResult(false, 10990203, 53, resultMap)
            }

            override fun onResponse(call: Call, response: Response) {
                if(response.isSuccessful) {
                    LLog.reportTraceDebugLog(TAG, "loadRecord onSuccess: $response")
                    try {
                        val jsonResponse = JsonResponse.parseData(GAME_USER_URL, response.body?.string())
                                    ?: throw IllegalStateException("loadRecord jsonResponse is null")
                        val errCode = jsonResponse.errCode
                        // A missing data object or value field becomes an empty string, which
                        // leads to the success-without-data branch below.
                        val gameData = jsonResponse.data?.optString("value") ?: ""
                        val gameDataValue = URLDecoder.decode(gameData, "UTF-8")
                        // errCode 200 with a value gives success with the parsed map. errCode 200
                        // with an empty value gives success with resultMap. Any other errCode
                        // gives failure with that code.
                        if(errCode == 200 && !TextUtils.isEmpty(gameDataValue)) {
                            // 把 JSON 数据转换为 Map 数据
                            val gson = Gson()
                            // The TypeToken for HashMap makes Gson build a HashMap, which
                            // satisfies the Serializable cast in sendCustomDataResult.
                            val map = gson.fromJson<Map<String, String>>(gameDataValue, object : TypeToken<HashMap<String, String>>() {}.type)
                            sendCustomDataResult(true, 0, 53, map)
                        } else if (errCode == 200) {
                            sendCustomDataResult(true, 0, 53, resultMap)
                        } else {
                            sendCustomDataResult(false, errCode, 53, resultMap)
                        }
                    } catch (e: Exception) {
                        LLog.re(TAG, "loadRecord exception = $e")
                        sendCustomDataResult(false, 10990203, 53, resultMap)
                    }
                } else {
                    response.close()
                    // As in the other methods, a non-2xx HTTP status is forwarded directly as the
                    // result code.
                    sendCustomDataResult(false, response.code, 53, resultMap)
                }
            }
        })
    }

    // Inform the game of the final result of game user data callback.
    internal fun sendCustomDataResult(result: Boolean, code: Int, action: Int, customDataMap: Map<String, String>?) {
        try {
            // setPackage below limits delivery to receivers inside this app's own package.
            val intent = Intent(Constants.BroadcastConstants.getRequiredAction(SDKConfig.application))
            intent.setPackage(SDKConfig.context?.packageName)
            intent.putExtra("type", action)
            intent.putExtra("success", result)
            intent.putExtra("", code)
            // Only load results carry the map extra. Save and delete pass null, and it would be
            // ignored anyway.
            if (action == 53) {
                // A map that is not Serializable fails this cast. The exception is caught below,
                // and no broadcast is sent.
                intent.putExtra("custom_data_map", customDataMap as Serializable?)
            }
            SDKConfig.application?.sendBroadcast(intent)
        } catch (e: Exception) {
            // Any exception is printed and swallowed. Callers never see an error from this method,
            // and the game gets no broadcast for that outcome.
            e.printStackTrace()
        }
    }

    // Encode string data.
    private fun encode(data: String?): String {
        return try {
            // Form-style UTF-8 percent-encoding turns spaces into '+'. URLDecoder in loadRecord
            // reverses this exactly. If encoding fails, an empty string is returned and saved
            // instead.
            URLEncoder.encode(data, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
