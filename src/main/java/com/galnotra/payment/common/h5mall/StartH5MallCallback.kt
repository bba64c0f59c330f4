/*
 * Handles the price-info HTTP reply that comes before opening the H5 mall. Each reply first
 * dismisses the shared loading dialog on the UI thread. A successful reply with code 0 builds the
 * web cashier URL from SDK config, the user's credentials, the order fields, the region held in
 * H5MallManager.mRegion and every field of the reply's data object. It then opens that URL full
 * screen through H5MallManager. Other outcomes go to H5MallManager.sendH5PayResult as a failure
 * with a code.
 */
package com.galnotra.payment.common.h5mall

import android.app.Activity
import android.net.Uri
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.ui.Loading
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class StartH5MallCallback(
    private val loadingRef: Ref.ObjectRef<Loading?>,
    private val activity: Activity,
    private val orientation: Int,
    private val user: User,
    private val order: H5MallOrderRequest
) : Callback {

    /**
     * Transport errors, such as timeouts, report code 91000003.
     */
    override fun onFailure(call: Call, e: IOException) {
        // OkHttp delivers callbacks on a worker thread, so the dialog is dismissed through
        // runOnUiThread.
        runOnUiThread {
            loadingRef.element?.dismiss()
        }

        LLog.re("H5MallManager", "GET_PRICE_INFO_FAILURE : $e")
        H5MallManager.sendH5PayResult(
            false,
            91000003
        )
    }

    override fun onResponse(call: Call, response: Response) {
        runOnUiThread {
            loadingRef.element?.dismiss()
        }

        if (response.isSuccessful) {
            try {
                val bodyString = response.body?.string()
                bodyString?.let {
                    val priceInfo = JSONObject(it)
                    val errCode = priceInfo.getInt("code")
                    // A nonzero business code is passed on unchanged as the failure code.
                    if (errCode != 0) {
                        LLog.re(
                            "H5MallManager",
                            "GET_PRICE_INFO_ERROR, $errCode"
                        )
                        H5MallManager.sendH5PayResult(
                            false,
                            errCode,
                        )

                    } else {

                        // The base address comes from config. Each appendQueryParameter call below
                        // encodes its value and keeps the parameters added before it.
                        val url: String = SDKConfig.configParams.webCashierUrl

                        val uriBuilder = Uri.parse(url).buildUpon()

                        uriBuilder.appendQueryParameter(
                            "app_id",
                            SDKConfig.configParams.appId
                        )
                        uriBuilder.appendQueryParameter("app_uid", "${user.appUid}")
                        uriBuilder.appendQueryParameter("app_token", user.appToken)
                        // Foreign builds map the SDK locale to a language code, and other builds
                        // always send zh_CN.
                        uriBuilder.appendQueryParameter(
                            "lang",
                            if (SDKConfig.isForeign) DeviceUtils.getLilithLanguageCode(
                                SDKConfig.locale
                            ) else "zh_CN"
                        )
                        uriBuilder.appendQueryParameter("context", order.ext)
                        uriBuilder.appendQueryParameter("env_id", SDKConfig.envId)
                        uriBuilder.appendQueryParameter("notify_area", order.notify_area)
                        uriBuilder.appendQueryParameter("product_id", order.productId)
                        uriBuilder.appendQueryParameter(
                            "product_name",
                            order.productName
                        )
                        // Quantity is sent as decimal text, so a quantity of 3 becomes quantity=3.
                        uriBuilder.appendQueryParameter("quantity", "${order.quantity}")
                        // This stays empty unless a price-detail reply stored a region earlier.
                        uriBuilder.appendQueryParameter("region", H5MallManager.mRegion)

                        // Every field of data is appended as a query parameter. For example,
                        // {"price":6,"currency":"USD"} adds price=6&currency=USD. A key that
                        // repeats one added above appears twice.
                        val priceInfoData = priceInfo.getJSONObject("data")
                        val keys = priceInfoData.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            uriBuilder.appendQueryParameter(
                                key,
                                "${priceInfoData[key]}"
                            )
                        }

                        val targetUrl: Uri = uriBuilder.build()

                        // The query carries the user's token, so only the base address is logged.
                        LLog.reportTraceDebugLog(
                            "H5MallManager", "onResponse: ${targetUrl.buildUpon().clearQuery().build()}"
                        )

                        // The full URL, token included, is passed on as a string together with the
                        // requested orientation.
                        H5MallManager.startFullScreenBrowserActivity(
                            activity,
                            targetUrl.toString(),
                            orientation
                        )
                    }
                } ?: kotlin.run {
                    // A null body reports 91000004, the same code the catch below uses.
                    H5MallManager.sendH5PayResult(
                        false,
                        91000004
                    )
                }

            } catch (e: Exception) {
                // Exceptions are printed and reported as a failure with the unusable-body code.
                e.printStackTrace()
                H5MallManager.sendH5PayResult(false, 91000004)
            }
        } else {
            // The body of a failed reply is not read, so the response is closed before its HTTP
            // status is reported as the failure code.
            response.close()

            LLog.re(
                "H5MallManager",
                "GET_PRICE_INFO_FAILURE, errCode = ${response.code}"
            )
            H5MallManager.sendH5PayResult(
                false,
                response.code,
            )
        }
    }
}
