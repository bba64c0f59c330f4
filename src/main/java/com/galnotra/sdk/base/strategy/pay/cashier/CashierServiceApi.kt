/*
 * Calls the cashier backend over HTTPS for three operations: fetching price and discount info per
 * product, fetching the cashier config, and asking which payment route to use. Each public method
 * builds a JSON body from the HttpsEngine common request params plus region and user agent. It
 * posts that body to a fixed path on the first SDK host through the shared OkHttp client. Every
 * response body goes through handleResponse, which splits it into a business code and a data
 * object; an HTTP error, an I/O failure, a nonzero code, missing data or an exception each end in
 * CallResult.Error, and otherwise the data becomes a result model. The product and config methods
 * deliver results through runOnUiThread, while makeDecision calls its callback directly from the
 * OkHttp callback and also writes structured log lines.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import android.content.pm.ActivityInfo
import com.google.gson.Gson
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.payment.cashier.CashierDecisionParams
import com.galnotra.sdk.payment.cashier.CashierProductInfo
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierDecisionResult
import com.galnotra.sdk.payment.cashier.LLHStoreKitDiscountType
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference
import java.io.IOException
import java.lang.ref.WeakReference
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance.
 */
class CashierServiceApi private constructor() {

    companion object {
        /**
         * SERVER_EXCEPTION is reported when the body or its data is empty or missing.
         * UNKNOW_EXCEPTION is reported when the body cannot be parsed or any other exception is
         * caught while handling a response.
         */
        private const val SERVER_EXCEPTION = 10030102
        private const val UNKNOW_EXCEPTION = 10030101

        /**
         * Only a weak reference is held, so the instance lives only while a caller keeps it. After
         * it is collected, the next getInstance builds a new instance, which then fetches its own
         * lazy client on first use.
         */
        private var instanceRef: WeakReference<CashierServiceApi>? = null
        
        /**
         * 获取 CashierServiceApi 单例实例
         * 使用方式：CashierServiceApi.getInstance()
         */
        @JvmStatic
        fun getInstance(): CashierServiceApi {
            // A reference that was never set, or whose object has been collected, yields null here
            // and falls through to creating a new instance.
            val existingInstance = instanceRef?.get()
            if (existingInstance != null) {
                return existingInstance
            }
            val newInstance = CashierServiceApi()
            instanceRef = WeakReference(newInstance)
            return newInstance
        }
    }

    // 使用 SDK 统一提供的 Server OkHttpClient
    private val okHttpClient: OkHttpClient by lazy {
        // The client is resolved on the first request made by this instance and reused for all
        // later requests from it.
        OkHttpDefaults.sdkServerClient()
    }

    /**
     * 结构化打点（内部使用）
     * - LOGCAT TAG: CashierServiceApi
     */
    private fun logDecision(
        code: Any?,
        sub: String,
        state: String,
        productId: String?,
        msg: String?,
        tr: Throwable? = null,
        warn: Boolean = (tr != null)
    ) {
        // runCatching swallows any failure while formatting or logging, so a logging error never
        // breaks the response handling that calls this method.
        runCatching {
            // For example, code 0, state "H5", product "p1" and msg null give "STORE_CB
            // src=cashier.decision code=0 sub= state=H5 order= product=p1 msg=null". The order
            // field is always written empty.
            val line =
                "STORE_CB src=cashier.decision code=$code sub=$sub state=$state order= product=$productId msg=$msg"
            // A throwable is logged as a warning together with its stack trace. Without one, warn
            // chooses between warning and info level. Because warn defaults to tr != null, a call
            // that passes no tr and no warn logs at info level.
            when {
                tr != null -> LLog.w("CashierServiceApi", line, tr)
                warn -> LLog.w("CashierServiceApi", line)
                else -> LLog.i("CashierServiceApi", line)
            }
        }
    }

    /**
     * 获取收银台商品信息接口
     * @param productIds 商品ID列表
     * @param callback 回调函数
     */
    fun getCashierProductInfo(
        productIds: List<String>?,
        callback: ResultCallback<List<CashierProductInfo>?, Unit>?
    ) {
        // The body starts from the common params and then adds region, the product list and the
        // user agent.
        val paramsWrapper = HttpsEngine.getInstance().requestParamsWrapper
        val requestParams = JSONObject(paramsWrapper.commonParams).apply {
            put("region", SDKConfig.getStoreRegion())
            // Gson turns the list into a JSON text, so "products" is sent as a string such as
            // "[\"a\",\"b\"]", not as a nested array. A null list is sent as the string "null".
            put("products", Gson().toJson(productIds))
            put("user_agent", DeviceUtils.getUserAgent(SDKConfig.getContext()))
        }

        // An empty host list, or a malformed host in toHttpUrl, throws here before anything is
        // enqueued. The exception then reaches the caller and the callback is never invoked.
        val apiUrl = SDKConfig.getConfigParams().sdkHostList[0]
        // Because the path starts with "/", resolve replaces any path on the host URL and keeps
        // only its scheme, host and port.
        val url = apiUrl.toHttpUrl().resolve("/api/v1/cashier/mobile/products").toString()
        val requestBody = requestParams.toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(url).post(requestBody).build()

        // OkHttp runs the call in the background and then invokes exactly one of onFailure or
        // onResponse.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LLog.w("CashierServiceApi", "getCashierProductInfo onFailure.", e)
                runOnUiThread {
                    // The error code comes from getErrCode on the exception, and a null message
                    // becomes an empty string.
                    callback?.onComplete(CallResult.Error(e.getErrCode(), e.message ?: "", Unit))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // isSuccessful covers HTTP status codes 200 to 299. Any other status goes to the
                // else branch, which reports the HTTP code and message.
                if (response.isSuccessful) {
                    try {
                        // The body can be read only once. handleResponse turns it into a (business
                        // code, data) pair.
                        val (resCode, responseData) = handleResponse(response.body?.string())
                        LLog.d("CashierServiceApi", "getCashierProductInfo success. code = $resCode, response = $responseData")
                        
                        // A body such as {"code":5,"data":{}} gives resCode 5. That is reported as
                        // an error with an empty message, and data is not looked at.
                        if (resCode != 0) {
                            runOnUiThread {
                                callback?.onComplete(CallResult.Error(resCode, "", Unit))
                            }
                            return
                        }

                        // Code 0 with a missing "data" object, or a "data" value that is not an
                        // object, ends here.
                        if (responseData == null) {
                            runOnUiThread {
                                callback?.onComplete(
                                    CallResult.Error(
                                        SERVER_EXCEPTION,
                                        "server response is null.",
                                        Unit
                                    )
                                )
                            }
                            return
                        }

                        // optJSONArray returns null both when "products" is absent and when it is
                        // not an array, and the same null-response error is reported for both.
                        val productsData = responseData.optJSONArray("products")
                        if (productsData == null) {
                            runOnUiThread {
                                callback?.onComplete(
                                    CallResult.Error(
                                        SERVER_EXCEPTION,
                                        "server response is null.",
                                        Unit
                                    )
                                )
                            }
                            return
                        }

                        val cashierProductInfoList = mutableListOf<CashierProductInfo>()
                        // Entries that are not JSON objects are skipped. An empty array gives a
                        // successful empty list.
                        for (i in 0 until productsData.length()) {
                            val productInfo = productsData.optJSONObject(i)
                            if (productInfo != null) {
                                // Missing string fields become "" through optString, and a missing
                                // discount_rate becomes 0.
                                val cashierProductInfo = CashierProductInfo(
                                    productId = productInfo.optString("product_id"),
                                    amount = productInfo.optString("amount"),
                                    originalAmount = productInfo.optString("original_amount"),
                                    discountAmount = productInfo.optString("discount_amount"),
                                    discountType = LLHStoreKitDiscountType.fromString(productInfo.optString("discount_type")),
                                    discountRate = productInfo.optInt("discount_rate"),
                                    formattedPrice = productInfo.optString("formatted_price"),
                                    currency = productInfo.optString("currency")
                                )
                                cashierProductInfoList.add(cashierProductInfo)
                            }
                        }
                        
                        runOnUiThread {
                            callback?.onComplete(CallResult.Success(cashierProductInfoList))
                        }
                    } catch (e: Exception) {
                        // Any exception thrown while reading the body or mapping the products is
                        // reported as UNKNOW_EXCEPTION.
                        LLog.w("CashierServiceApi", "getCashierProductInfo exception", e)
                        runOnUiThread {
                            callback?.onComplete(CallResult.Error(UNKNOW_EXCEPTION, e.message ?: "", Unit))
                        }
                    }
                } else {
                    LLog.w("CashierServiceApi", "getCashierProductInfo failed. ${response.code}")
                    // The body is not read on this branch, so closing the response releases its
                    // connection. The status code and message are still readable afterwards.
                    response.close()
                    runOnUiThread {
                        callback?.onComplete(
                            CallResult.Error(
                                response.code,
                                response.message,
                                Unit
                            )
                        )
                    }
                }
            }
        })
    }

    /**
     * 获取收银台配置接口
     * @param callback 回调函数
     */
    fun getCashierConfig(
        callback: ResultCallback<LLHStoreKitCashierConfig, Unit>
    ) {
        val paramsWrapper = HttpsEngine.getInstance().requestParamsWrapper
        val requestParams = JSONObject(paramsWrapper.commonParams).apply {
            put("region", SDKConfig.getStoreRegion())
            put("user_agent", DeviceUtils.getUserAgent(SDKConfig.getContext()))
        }

        // The same host rules apply as for product info: an empty list or a malformed host throws
        // synchronously to the caller.
        val apiUrl = SDKConfig.getConfigParams().sdkHostList[0]
        val url = apiUrl.toHttpUrl().resolve("/api/v1/cashier/mobile/config").toString()
        val requestBody = requestParams.toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(url).post(requestBody).build()

        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LLog.w("CashierServiceApi", "getCashierConfig onFailure.", e)
                runOnUiThread {
                    callback.onComplete(CallResult.Error(e.getErrCode(), e.message ?: "", Unit))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    try {
                        // The config call follows the same flow as getCashierProductInfo: check
                        // the business code, then check for data, then map the data.
                        val (resCode, responseData) = handleResponse(response.body?.string())
                        LLog.d("CashierServiceApi", "getCashierConfig success. code = $resCode, response = $responseData")
                        
                        if (resCode != 0) {
                            runOnUiThread {
                                callback.onComplete(CallResult.Error(resCode, "", Unit))
                            }
                            return
                        }

                        if (responseData == null) {
                            runOnUiThread {
                                callback.onComplete(
                                    CallResult.Error(
                                        SERVER_EXCEPTION,
                                        "server response is null.",
                                        Unit
                                    )
                                )
                            }
                            return
                        }

                        // A missing cashier_enabled reads as false, and a missing
                        // last_payment_platform is passed to fromString as "".
                        val cashierConfig = LLHStoreKitCashierConfig(
                            cashierEnabled = responseData.optBoolean("cashier_enabled"),
                            lastPaymentPlatform = LLHStoreKitPaymentPreference.fromString(
                                responseData.optString("last_payment_platform")
                            )
                        )
                        runOnUiThread {
                            callback.onComplete(CallResult.Success(cashierConfig))
                        }
                    } catch (e: Exception) {
                        LLog.w("CashierServiceApi", "getCashierConfig exception.", e)
                        runOnUiThread {
                            callback.onComplete(CallResult.Error(UNKNOW_EXCEPTION, e.message ?: "", Unit))
                        }
                    }
                } else {
                    LLog.w("CashierServiceApi", "getCashierConfig failed. response: ${response.code}")
                    response.close()
                    runOnUiThread {
                        callback.onComplete(
                            CallResult.Error(
                                response.code,
                                response.message,
                                Unit
                            )
                        )
                    }
                }
            }
        })
    }

    /**
     * 收银台分流决策接口
     * @param requestParams 请求参数
     * @param callback 回调函数
     */
    fun makeDecision(
        requestParams: CashierDecisionParams,
        callback: ResultCallback<LLHStoreKitCashierDecisionResult, Unit>
    ) {
        val paramsWrapper = HttpsEngine.getInstance().requestParamsWrapper
        val requestBody = JSONObject(paramsWrapper.commonParams).apply {
            put("product_id", requestParams.productId)
            // Null optional fields are sent as "" so that each key is always present in the body.
            put("product_name", requestParams.productName ?: "")
            put("is_sub", requestParams.isSub)
            put("currency", requestParams.currency ?: "")
            put("amount", requestParams.price)
            put("region", SDKConfig.getStoreRegion())
            // The string template turns a null preference, or null option params, into the literal
            // text "null".
            put("user_preference", "${requestParams.cashierOptionParams?.preference?.type}")
            put("payment_trace_id", requestParams.cashierOptionParams?.paymentTraceId ?: "")
            put("context", requestParams.ext ?: "")
            put("notify_area", requestParams.notifyArea ?: "")
            put("user_agent", DeviceUtils.getUserAgent(SDKConfig.getContext()))
            // is_landscape is true only for these four landscape orientation constants. Any other
            // value, including portrait and sensor-based modes, sends false.
            put("is_landscape", (BaseActivity.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || BaseActivity.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || BaseActivity.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    || BaseActivity.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE))
            put("decision_ext", requestParams.cashierOptionParams?.decisionExt ?: "")
        }

        val apiUrl = SDKConfig.getConfigParams().sdkHostList[0]
        val url = apiUrl.toHttpUrl().resolve("/api/v1/cashier/mobile/decision").toString()
        val requestBody1 = requestBody.toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(url).post(requestBody1).build()

        // Unlike the other two methods, every callback path here calls onComplete directly from
        // the OkHttp callback instead of going through runOnUiThread.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                logDecision(
                    code = e.getErrCode(),
                    sub = e.javaClass.simpleName,
                    state = "",
                    productId = requestParams.productId,
                    msg = e.message,
                    tr = e
                )
                // Before the error is returned, the failure is logged with its exception class
                // name as sub and its stack trace.
                callback.onComplete(CallResult.Error(e.getErrCode(), e.message ?: "", Unit))
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // completed is set right before each onComplete call. If the callback itself
                    // throws, the catch block sees true and does not report a second result for
                    // the same request.
                    var completed = false
                    try {
                        val (resCode, responseData) = handleResponse(response.body?.string())
                        // >>> STORE_CB decision_result
                        logDecision(
                            code = resCode,
                            sub = "",
                            state = responseData?.optString("payment_mode").orEmpty(),
                            productId = requestParams.productId,
                            msg = responseData?.optString("cashier_url"),
                            tr = null,
                            warn = false
                        )
                        // <<< STORE_CB
                        
                        if (resCode != 0) {
                            // The flag is set before the call, so an exception thrown inside
                            // onComplete still counts as completed.
                            completed = true
                            callback.onComplete(CallResult.Error(resCode, "", Unit))
                            return
                        }

                        if (responseData == null) {
                            completed = true
                            callback.onComplete(
                                CallResult.Error(
                                    SERVER_EXCEPTION,
                                    "server response is null.",
                                    Unit
                                )
                            )
                            return
                        }

                        // A missing cashier_url becomes "", and payment_mode is passed to
                        // fromString as "" when absent.
                        val cashierDecisionResult = LLHStoreKitCashierDecisionResult(
                            paymentMode = LLHStoreKitPaymentPreference.fromString(
                                responseData.optString("payment_mode")
                            ),
                            cashierUrl = responseData.optString("cashier_url")
                        )
                        completed = true
                        callback.onComplete(CallResult.Success(cashierDecisionResult))

                    } catch (e: Exception) {
                        // >>> STORE_CB parse_error
                        logDecision(
                            code = UNKNOW_EXCEPTION,
                            sub = e.javaClass.simpleName,
                            state = "",
                            productId = requestParams.productId,
                            msg = e.message,
                            tr = e
                        )
                        // <<< STORE_CB
                        if (!completed) {
                            // This is reached only when the exception came before any onComplete
                            // call, for example while reading the body.
                            callback.onComplete(CallResult.Error(UNKNOW_EXCEPTION, e.message ?: "", Unit))
                        }
                    }
                } else {
                    // >>> STORE_CB http_error（warn）
                    logDecision(
                        code = response.code,
                        sub = "http",
                        state = "",
                        productId = requestParams.productId,
                        msg = response.message,
                        tr = null,
                        warn = true
                    )
                    // <<< STORE_CB
                    response.close()
                    // The HTTP status and message are passed straight through as the error code
                    // and text, after a warning-level log line.
                    callback.onComplete(
                        CallResult.Error(
                            response.code,
                            response.message,
                            Unit
                        )
                    )
                }
            }
        })
    }

    /**
     * 处理响应服务端接口行为，提取 code、data 数据
     * @return 响应业务码和业务数据
     */
    private fun handleResponse(response: String?): Pair<Int, JSONObject?> {
        // Both a null body and "" give (SERVER_EXCEPTION, null), and the JSON parser is never
        // reached.
        if (response.isNullOrEmpty()) {
            LLog.w("CashierServiceApi", "handleResponse failed. response is null.")
            return Pair(SERVER_EXCEPTION, null)
        }

        val resCode: Int?
        val data: JSONObject?
        try {
            val jsonObject = JSONObject(response)
            // optInt returns 0 when "code" is absent, so a body without a code is treated by
            // callers as success.
            resCode = jsonObject.optInt("code")
            // optJSONObject returns null when "data" is absent or is not an object, and callers
            // turn that into SERVER_EXCEPTION.
            data = jsonObject.optJSONObject("data")
        } catch (e: Exception) {
            // Text that is not a JSON object, such as "abc", fails to parse and gives
            // (UNKNOW_EXCEPTION, null).
            return Pair(UNKNOW_EXCEPTION, null)
        }
        return Pair(resCode ?: UNKNOW_EXCEPTION, data)
    }
}
