/*
 * OkHttp callback for the red point request. On a successful HTTP status it parses the body as
 * JSON and reads red_point, using 0 when the body is absent. It then broadcasts the count through
 * LilithVip and notifies every registered VipRedPointCallback on the UI thread. Failures and
 * exceptions are only logged.
 */
package com.galnotra.sdk.base.vip

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

internal class CheckVipRedPointCallback : Callback {

    private val TAG = "LilithVip"

    override fun onFailure(call: Call, e: IOException) {
        LLog.e(TAG, "red point onFailure $e")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            if (response.isSuccessful) {
                val result = response.body?.string()?.let { JSONObject(it) }
                LLog.d(TAG, "red point result = $result")
                // getInt throws when the key is missing, so the catch below runs and both the
                // broadcast and the callbacks are skipped.
                val redPoint = result?.getInt("red_point") ?: 0
                LilithVip.sendVipRedPointBroadcast(redPoint)
                runOnUiThread {
                    for (callback in LilithVip.vipRedPointCallbackList) {
                        callback.onSuccess(redPoint)
                    }
                }
            } else {
                LLog.e(TAG, "red point failure " + response.code)
                response.close()
            }
        } catch (e: Exception) {
            LLog.e(TAG, "red point exception", e)
        }
    }

}
