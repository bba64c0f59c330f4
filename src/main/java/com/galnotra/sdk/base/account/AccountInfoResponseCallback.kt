/*
 * Turns the HTTP reply of the account user query into a call to AccountInfoCallback.onResult.
 * Transport failures, non-2xx statuses, non-zero server error codes and parse errors each report
 * false with a code and null info. Only a parsed success reports true, code 0 and the AccountInfo.
 */
package com.galnotra.sdk.base.account

import com.google.gson.Gson
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.common.util.LLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class AccountInfoResponseCallback(private val callback: AccountInfoCallback) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        LLog.e("AccountInfoManager", "getAccountInfo onFailure $e")
        callback.onResult(false, 90000001, null)
    }

    /**
     * The body is read only on a 2xx status. Its errCode then decides between passing the server
     * code straight on and parsing data into AccountInfo with Gson.
     */
    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            try {
                val jsonResponse = JsonResponse.parseData(
                    "/v2/api/sdk/account/user",
                    response.body?.string()
                )
                if (jsonResponse.errCode == 0) {
                    // A success reply without data throws here; the catch below reports it as a
                    // parse failure.
                    checkNotNull(jsonResponse.data) { "accountInfo jsonResponse data is null" }
                    val accountInfo = Gson().fromJson(jsonResponse.data.toString(), AccountInfo::class.java)
                    LLog.d("AccountInfoManager", "accountInfo = $accountInfo")
                    callback.onResult(true, 0, accountInfo)
                } else {
                    callback.onResult(false, jsonResponse.errCode, null)
                }
            } catch (e: Exception) {
                LLog.re("AccountInfoManager", "accountInfo exception $e")
                callback.onResult(false, 10021001, null)
            }
        } else {
            // A non-2xx body is closed unread, and the HTTP status itself becomes the error code.
            response.close()
            callback.onResult(false, response.code, null)
        }
    }
}
