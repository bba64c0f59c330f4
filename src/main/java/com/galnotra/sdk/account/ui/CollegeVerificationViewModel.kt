/*
 * Verifies a user's college record by pulling fields out of a page's HTML with regular expressions
 * supplied by the server, then posting them back. verifyCollegeInfo drives the flow. It unescapes
 * the HTML and gets the pattern map from fetchRegexData, which is fetched once per view model and
 * cached in mRegexData. It then runs each pattern through parseXuejiInfoSimple and extractField,
 * packs the matches with parseResult2Data, and posts them with sendVerifyRequest. Every step
 * reports problems as a Result holding a GeneralException instead of throwing to the caller.
 */
package com.galnotra.sdk.account.ui

import androidx.lifecycle.ViewModel
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.common.util.AESGCM
import com.galnotra.sdk.common.util.ErrorUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.httpkit.executeAsync
import com.galnotra.sdk.httpkit.OkHttpDefaults
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.net.URLEncoder
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class CollegeVerificationViewModel : ViewModel() {

    private val TAG = "CollegeVerificationIViewModel"

    /**
     * Holds the pattern map once it has been fetched; while it is null, fetchRegexData goes to the
     * network.
     */
    private val mRegexData = MutableStateFlow<JSONObject?>(null)

    private val VERIFY_REGEX_PATH:String = "/api/park/sdk/account/chsi/regular"

    private val VERIFY_REQUEST_PATH: String = " /api/park/sdk/account/chsi/verify"

    /**
     * 解析字符串并发送
     */
    suspend fun verifyCollegeInfo(
        vcode: String,
        html: String,
        text: String
    ): Result<JsonResponse> {
        // runCatching turns any thrown error into Result.failure, including one rethrown by
        // getOrThrow on the send result.
        return withContext(Dispatchers.IO) {
            runCatching {
                //解码
                var content = decodeUnicode(html)
                // Strips one pair of surrounding quotes, so "abc" becomes abc; a lone quote
                // character makes substring(1, 0) throw, which ends as a failure.
                if (content.startsWith("\"") && content.endsWith("\"")) {
                    content = content.substring(1, content.length - 1)
                }
                //获取regex string
                val regexObj = fetchRegexData().onFailure { e->
                    LLog.w(TAG, "fetchRegexData failed!", e)
                    // Returning from withContext here replaces the fetch error with code 10020300.
                    return@withContext Result.failure(GeneralException(10020300, "fetchRegexData failed!"))
                }.getOrThrow()

                //解析字符串
                val parseParams =  parseXuejiInfoSimple(content, regexObj)
                LLog.d(TAG, "parse result: $parseParams")
                // An empty map means no pattern matched or none were supplied; an "error" key
                // means the pattern loop itself threw. Both fail with code 10020300, and the
                // message is empty in the first case.
                if (parseParams.isEmpty() || parseParams.containsKey("error")) {
                    val msg = parseParams["error"] ?: ""
                    return@withContext Result.failure(GeneralException(10020300, msg))
                }

                // 解析结果转成要发送的数据
                val data = parseResult2Data(text, parseParams)
                //发送
                sendVerifyRequest(vcode, data).getOrThrow()
            }
        }
    }

    /**
     * 最简单的解析逻辑（依赖固定格式）
     */
    private fun parseXuejiInfoSimple(htmlContent: String, regexObj: JSONObject): Map<String, String> {
        // Maps each key of regexObj to the first group its pattern captures. Keys whose pattern
        // fails or finds nothing are left out, so the map can hold fewer keys than regexObj.
        val result = mutableMapOf<String, String>()

        try {
            LLog.d(CollegeVerificationActivity.TAG, "regexObj = $regexObj")

            for (key in regexObj.keys()) {
                // The per-key runCatching keeps one bad pattern from stopping the others; only
                // errors outside it reach the outer catch.
                runCatching {
                    extractField(htmlContent, regexObj.getString(key))
                }.onFailure {
                    LLog.e(CollegeVerificationActivity.TAG, "extractField failed! key=$key", it)
                }.getOrNull()?.let {
                    result[key] = it
                }
            }
        } catch (e: Exception) {
            LLog.e(CollegeVerificationActivity.TAG, "解析错误", e)
            result["error"] = "解析出错: ${e.message}"
        }

        return result
    }

    private fun decodeUnicode(str: String): String {
        val pattern = java.util.regex.Pattern.compile("\\\\u([0-9a-fA-F]{4})")
        val matcher = pattern.matcher(str)
        val sb = StringBuffer()

        while (matcher.find()) {
            val hex = matcher.group(1)
            val char = hex.toInt(16).toChar()
            matcher.appendReplacement(sb, char.toString())
        }

        matcher.appendTail(sb)
        return sb.toString()
    }

    /**
     * Only the first match is used, and DOTALL lets . cross line breaks. A pattern without a
     * capture group makes group(1) throw, and the caller then skips that key.
     */
    private fun extractField(html: String, pattern: String): String? {
        val regex = java.util.regex.Pattern.compile(pattern, java.util.regex.Pattern.DOTALL)
        val matcher = regex.matcher(html)

        if (matcher.find()) {
            return matcher.group(1)?.trim()
        }
        return null
    }

    @OptIn(ExperimentalEncodingApi::class)
    private fun parseResult2Data(secretKey: String, parseParams: Map<String, String>): String {
        // Joins pairs in map order, so {name=A, school=B} gives name=A&school=B; the whole string
        // is then URL-encoded, turning & and = into %26 and %3D.
        val params = parseParams.keys.joinToString(separator = "&") {
            "${it}=${parseParams[it]}"
        }
        val dataStr = URLEncoder.encode(params, Charsets.UTF_8.name())
        // secretKey is the text argument of verifyCollegeInfo; the bytes returned by AESGCM.e are
        // Base64-encoded into the request's data field.
        val result = AESGCM.e(dataStr, secretKey)
        return Base64.Default.encode(result)
    }

    /**
     * 从服务端获取解析所需的正则表达式，成功后缓存
     */
    private suspend fun fetchRegexData(): Result<JSONObject> {
        return withContext(Dispatchers.IO) {
            runCatching {
                //如果已经有缓存
                mRegexData.value?.let {
                    return@withContext Result.success(it)
                }

                // Always uses the first configured host; an empty host list throws, which becomes
                // a failure.
                val baseUrlString = SDKConfig.configParams.sdkHostList[0]
                // Resolving a path that starts with a slash replaces any path on the host URL and
                // keeps its scheme and host.
                val reqUrl = baseUrlString.toHttpUrl().resolve(VERIFY_REGEX_PATH).toString()
                val request = Request.Builder().url(reqUrl).get().build()

                val client = OkHttpDefaults.sdkServerClient()
                val response = client.newCall(request).executeAsync()

                // Any non-2xx status fails with code -2, and the body is closed unread.
                if(!response.isSuccessful) {
                    response.close()
                    LLog.d(TAG, "fetchRegexData http error. code = ${response.code}, msg = ${response.message}")
                    return@withContext Result.failure(GeneralException(-2, "http status code: ${response.code}"))
                }

                val bodyStr = response.body?.string()
                LLog.d(TAG, "fetchRegexData success, body = $bodyStr")
                val jsonResponse = JsonResponse.parseData(VERIFY_REGEX_PATH, bodyStr)
                val regeParams =  jsonResponse?.data
                // Only a non-null data object is cached, so an empty or unparsable reply is
                // fetched again on the next call.
                if (regeParams != null) {
                    mRegexData.value = regeParams
                    return@withContext Result.success(regeParams)
                }

                return@withContext Result.failure(GeneralException(10020300, "response data invalid"))
            }.onFailure {e ->
                LLog.e(TAG, "fetchRegexData error! ", e)
            }
        }
    }

    /**
     * Posts the common request parameters plus code and data as one JSON object to the verify path
     * on the first host.
     */
    private suspend fun sendVerifyRequest(vCode: String, data: String):Result<JsonResponse> {
        return withContext(Dispatchers.IO) {

            runCatching {
                val url = SDKConfig.configParams.sdkHostList[0].toHttpUrl().resolve(VERIFY_REQUEST_PATH).toString()
                val commonParams = HttpsEngine.getInstance().requestParamsWrapper.getCommonParams()
                val jsonObject = JSONObject(commonParams)
                val mediaTypeJSON = "application/json".toMediaTypeOrNull()
                jsonObject.put("code", vCode)
                jsonObject.put("data", data)
                val requestBody = jsonObject.toString().toRequestBody(mediaTypeJSON)

                val request = Request.Builder().url(url).post(requestBody).build()

                val client = OkHttpDefaults.sdkServerClient()
                val response = client.newCall(request).executeAsync()

                if(!response.isSuccessful) {
                    response.close()
                    LLog.d(CollegeVerificationActivity.TAG, "sendVerifyRequest exception, code = ${response.code}, msg = ${response.message}")
                    return@withContext Result.failure(GeneralException(-2, "http status code: ${response.code}"))
                }

                val bodyStr = response.body?.string()
                LLog.d(CollegeVerificationActivity.TAG, "sendVerifyRequest success, body = $bodyStr")
                val jsonResponse = JsonResponse.parseData(VERIFY_REQUEST_PATH, bodyStr)

                // A token error goes to the BaseProtoHandler listeners, with the common parameters
                // as strings, and is returned as a failure carrying the server's errCode. Other
                // server error codes still come back as success, for the caller to inspect.
                if(ErrorUtils.isTokenInvalidError(jsonResponse.errCode)) {
                    val param = commonParams.mapValues { (key, value) -> value.toString() }
                    BaseProtoHandler.callProtoResultListeners(param, jsonResponse)
                    return@withContext Result.failure(GeneralException(jsonResponse.errCode, "token invalid"))
                }
                return@withContext Result.success(jsonResponse)
            }.onFailure {e ->
                LLog.w(CollegeVerificationActivity.TAG, "sendVerifyRequest failed!", e)
            }
        }
    }

}
