/*
 * Fetches a share link for the configured app id from the GM server. It returns either the raw
 * link or, on request, the path of a saved QR code image of it. generateQRCode posts the request
 * to the SDK's HTTP thread, and the response listener parses the JSON, optionally renders through
 * QRCodeUtil and saves through BitmapUtils. Every outcome ends in sendQRCodeCallback, which
 * notifies the caller's listener, or broadcasts within the app's package when none is given.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ParkResult
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.ProxyCheckRequestListener
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.ServerConstants

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

object QRCodeHelper {

    /**
     * Single-method interface, so Kotlin callers can pass a lambda; the result code is 0 on
     * success and -1 on failure, and the result also carries the link or saved path.
     */
    fun interface OnShareLinkGainListener {

        fun onShareLinkGainCallback(result: ParkResult<String>)
    }

    private const val FILE_GENERATE_SHARE_QRCODE = "/sharelink"

    @JvmStatic
    fun generateQRCode(
        context: Context,
        width: Int,
        height: Int,
        isSaveLocal: Boolean,
        onShareLinkGainListener: OnShareLinkGainListener?,
    ) {
        val poolId = SDKRuntime.getInstance().configParmsInfo.appId
        // With no app id this reports failure and returns without issuing a request.
        if (TextUtils.isEmpty(poolId)) {
            sendQRCodeCallback(context, false, "", onShareLinkGainListener)
            return
        }

        // The app id is sent as the only request parameter, pool_id.
        val params: MutableMap<String, String?> = HashMap()
        params["pool_id"] = poolId

        val requestListener: HttpsEngine.HttpRequestListener = object : HttpsEngine.HttpRequestListener {
            override fun onSuccess(errorCode: Int, response: String?, extra: Bundle?) {
                try {
                    if (response == null) {
                        sendQRCodeCallback(context, false, "", onShareLinkGainListener)
                        return
                    }

                    // A malformed body throws JSONException, which is caught below and falls
                    // through to the failure callback.
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.optString("msg")
                    // The link is taken only when msg equals "success" and data is a non-empty
                    // array, e.g. {"msg":"success","data":["abc"]} yields "abc"; an empty array or
                    // any other msg leaves ids null and reports failure.
                    val ids = jsonObject.optJSONArray("data")?.let {
                        if ("success" == status && it.length() >= 1) it else null
                    }
                    if (null != ids) {
                        var insidePath: String? = ids.getString(0)
                        // The bitmap is rendered at the caller's width and height only when saving
                        // locally; otherwise the link string itself becomes the reported path.
                        val bitmap =
                            if (isSaveLocal) QRCodeUtil.createQRCodeBitmap(
                                insidePath,
                                width,
                                height
                            ) else null

                        // When saving locally, a failed render or save yields no path
                        if (isSaveLocal) {
                            insidePath = bitmap?.let {
                                // with(BitmapUtils) brings the saveBitmapToLocalPath extension,
                                // declared inside that object, into scope for the bitmap.
                                with(BitmapUtils) { it.saveBitmapToLocalPath(context) }
                            }
                        }

                        // An empty path also counts as failure; the return skips the failure
                        // callback at the end.
                        insidePath?.takeIf { it.isNotEmpty() }?.let {
                            sendQRCodeCallback(context, true, it, onShareLinkGainListener)
                            return
                        }
                    }
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                }
                sendQRCodeCallback(context, false, "", onShareLinkGainListener)
            }

            override fun onFail(errorCode: Int, e: Exception, extra: Bundle) {
                sendQRCodeCallback(context, false, "", onShareLinkGainListener)
            }
        }

        // Posting to the handler means that, apart from the missing-app-id case, this method
        // returns before any callback fires.
        SDKRuntime.getInstance().threadManager.httpThreadHandler.post {
            SDKRuntime.getInstance().httpsEngine.getHttpsRequestAsync(
                ServerConstants.getGMHost(), ServerConstants.getGMPort(), FILE_GENERATE_SHARE_QRCODE, params, null,
                ProxyCheckRequestListener(
                    requestListener,
                    ServerConstants.getGMPort(), FILE_GENERATE_SHARE_QRCODE, params
                )
            )
        }
    }

    private fun sendQRCodeCallback(
        context: Context,
        bSuccess: Boolean,
        insidePath: String,
        listener: OnShareLinkGainListener?
    ) {
        // A supplied listener takes precedence, and the broadcast is sent only when there is none.
        if (null != listener) {
            listener.onShareLinkGainCallback(
                ParkResult(
                    "",
                    if (bSuccess) 0 else -1,
                    insidePath
                )
            )
        } else {
            Intent(Constants.BroadcastConstants.getRequiredAction(context)).apply {
                // setPackage limits delivery to receivers in the host app's package.
                setPackage(SDKConfig.getContext()?.packageName)
                putExtra("type", 25)
                putExtra("success", bSuccess)
                putExtra("qrcode_inside_path", insidePath)
            }.also {
                SDKRuntime.getInstance().sendBroadcast(it)
            }
        }
    }
}
