/*
 * Handles the price-detail HTTP reply and reports the outcome to an H5PriceResultCallback as a
 * success flag, a result code and a data string. Transport failures report 91000001, non-2xx
 * replies report the HTTP status, and parse errors report 91000002. A parsed reply reports its own
 * "code", and when that code is 0 it also passes the "data" object as a JSON string. A parsed
 * reply also stores data.region into H5MallManager.mRegion, which StartH5MallCallback adds to the
 * cashier URL.
 */
package com.galnotra.payment.common.h5mall

import com.galnotra.sdk.common.util.LLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class PriceDetailCallback(private val callback: H5PriceResultCallback) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        LLog.re("H5MallManager", "GET_PRICE_DETAIL_FAILURE : $e")
        callback.onResult(
            success = false,
            resultCode = 91000001,
            data = ""
        )
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            try {
                val bodyString = response.body?.string()
                bodyString?.let {
                    val priceDetailResult = JSONObject(bodyString)

                    LLog.d("H5MallManager", "GET_PRICE_DETAIL_SUCCESS >>>>>> $priceDetailResult")

                    val code = priceDetailResult.getInt("code")
                    // This is stored whatever the code is. A missing data object or region leaves
                    // an empty string, so {"code":5} sets mRegion to "".
                    H5MallManager.mRegion =
                        priceDetailResult.optJSONObject("data")?.optString("region", "")
                            ?: ""

                    if (code == 0) {

                        // getJSONObject throws when data is absent, which lands in the catch and
                        // reports 91000002.
                        val data = priceDetailResult.getJSONObject("data")

                        callback.onResult(
                            success = true,
                            resultCode = 0,
                            data = data.toString()
                        )


                    } else {

                        LLog.re(
                            "H5MallManager",
                            "GET_PRICE_DETAIL_FAILURE <<<<<<<code>>>>>>>> ${response.code}"
                        )

                        callback.onResult(
                            success = false,
                            resultCode = code,
                            data = ""
                        )
                    }
                }

            } catch (e: Exception) {
                LLog.re("H5MallManager", "GET_PRICE_DETAIL_EXCEPTION >>>> $e")
                callback.onResult(
                    success = false,
                    resultCode = 91000002,
                    data = ""
                )
            }
        } else {

            LLog.re(
                "H5MallManager",
                "GET_PRICE_DETAIL_FAILURE <<<<<<< ${response.code}"
            )
            // The body of an unsuccessful reply is never read, so the response is closed here. Its
            // status code stays available for the result below.
            response.close()

            callback.onResult(
                success = false,
                resultCode = response.code,
                data = ""
            )
        }
    }
}
