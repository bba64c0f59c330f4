/*
 * Talks to the SDK server about purchase orders still to be reported to third parties. queryOrders
 * fetches them, and commitOrders confirms the given ids. Both send the same app id, game uid and
 * token in the body. Each call posts JSON through post, which resolves the path against the first
 * SDK host, runs on the IO dispatcher and turns HTTP or server failures into GeneralException.
 */
package com.galnotra.sdk.report.purchase

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.httpkit.executeAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * 服务器上待上报给三方的购买订单：查询，上报后确认
 */
internal object PurchaseReportApi {

    private const val QUERY_PATH = "/api/park/sdk/pay/report_orders/query"
    private const val COMMIT_PATH = "/api/park/sdk/pay/report_orders/commit"

    class AuthUser(val appId: String, val gameUid: String, val token: String)

    class Order(val currency: String, val amount: Double, val orderId: String)

    /**
     * 尚未上报的订单
     */
    suspend fun queryOrders(user: AuthUser): List<Order> {
        val data = post(QUERY_PATH, authJson(user))
        /**
         * If the data object or the orders array is missing, the result is an empty list rather
         * than an exception.
         */
        val array = data?.optJSONArray("orders") ?: return emptyList()
        val orders = ArrayList<Order>()
        for (i in 0 until array.length()) {
            // Entries that are not objects, or that have no order_id, are dropped, because
            // confirmation works by order id.
            val item = array.optJSONObject(i) ?: continue
            val orderId = item.optString("order_id")
            if (orderId.isEmpty()) continue
            // A missing amount becomes 0.0, and a missing currency becomes the empty string
            // through optString.
            orders.add(Order(item.optString("currency"), item.optDouble("amount", 0.0), orderId))
        }
        return orders
    }

    /**
     * 确认订单已上报
     */
    suspend fun commitOrders(orderIds: List<String>, user: AuthUser) {
        if (orderIds.isEmpty()) return
        post(COMMIT_PATH, authJson(user).put("order_ids", JSONArray(orderIds)))
    }

    private fun authJson(user: AuthUser): JSONObject = JSONObject()
        .put("app_id", user.appId)
        .put("app_uid", user.gameUid)
        .put("app_token", user.token)

    /**
     * 失败（HTTP 非 2xx 或服务器错误码）时抛出 GeneralException
     */
    private suspend fun post(path: String, body: JSONObject): JSONObject? = withContext(Dispatchers.IO) {
        val url = SDKConfig.configParams.sdkHostList[0].toHttpUrl().resolve(path).toString()
        val request = Request.Builder()
            .url(url)
            .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        // use closes the response on every path, including the exceptions thrown below.
        OkHttpDefaults.sdkServerClient().newCall(request).executeAsync().use { response ->
            if (!response.isSuccessful) {
                // Any non-2xx status maps to code -2; for example, a 500 reply throws
                // GeneralException(-2, "http status code: 500").
                throw GeneralException(-2, "http status code: ${response.code}")
            }
            val jsonResponse = JsonResponse.parseData(path, response.body?.string())
                ?: throw GeneralException(10021001, "invalid response")
            if (!jsonResponse.isSuccess) {
                throw GeneralException(jsonResponse.errCode, jsonResponse.errMsg ?: "")
            }
            jsonResponse.data
        }
    }
}
