/*
 * Builds a JSON POST to the first configured SDK host and sends it with the SDK server OkHttp
 * client. The body holds the HTTPS engine's common params plus app id, user uid and token, and the
 * search type. The response reaches the caller's callback through AccountInfoResponseCallback.
 * Every local failure reports code 10021002 synchronously.
 */
package com.galnotra.sdk.base.account

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.httpkit.OkHttpDefaults
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Asks the SDK server about an account (bindings, identity, third-party profiles).
 */
internal object AccountInfoManager {
    private const val TAG = "AccountInfoManager"
    private const val PATH = "/v2/api/sdk/account/user"

    /**
     * The answer arrives on an OkHttp thread. Without a user or a configured host the callback
     * gets failure 10021002 at once.
     */
    fun getAccountInfo(user: AutoLoginUser?, searchType: AccountSearchType, callback: AccountInfoCallback) {
        // Only the first host in the list is tried; a null or empty list leaves host null.
        val host = SDKConfig.configParams.sdkHostList?.firstOrNull()
        if (user == null || host.isNullOrBlank()) {
            LLog.w(TAG, "getAccountInfo: no user or no sdk host")
            callback.onResult(false, 10021002, null)
            return
        }
        try {
            // Starts from a JSON copy of the common request params; the fields put below overwrite
            // any common param of the same name.
            val body = JSONObject(HttpsEngine.getInstance().requestParamsWrapper.commonParams as Map<*, *>).apply {
                put("app_id", SDKConfig.configParams.appId)
                // appUid is sent as a string, e.g. 42 becomes "42".
                put("app_uid", user.appUid.toString())
                put("app_token", user.appToken)
                put("search_type", searchType.type)
            }.toString()
            // Resolving this absolute path drops any path already on the host. toHttpUrl throws
            // IllegalArgumentException on a malformed host, which the catch below turns into
            // failure 10021002.
            val request = Request.Builder()
                .url(host.toHttpUrl().resolve(PATH) ?: throw IllegalArgumentException("bad host $host"))
                .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            // enqueue returns at once, so getAccountInfo never blocks on the network.
            OkHttpDefaults.sdkServerClient().newCall(request).enqueue(AccountInfoResponseCallback(callback))
        } catch (e: Exception) {
            LLog.w(TAG, "getAccountInfo: request not sent", e)
            // Covers JSON, URL and request-building errors raised before anything is sent.
            callback.onResult(false, 10021002, null)
        }
    }
}
