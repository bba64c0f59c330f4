/*
 * Handles the page's notifyNative bridge call. It forwards the reported code as the mall payment
 * result, acknowledges the call to JavaScript, and then finishes the hosting activity.
 */
package com.galnotra.payment.common.h5mall

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.webkit.bridge.JSBridgeContext
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import com.galnotra.sdk.webkit.bridge.JSBridgeMsgSender
import org.json.JSONObject

/**
 * 商城页面的 notifyNative：页面报告支付结果（code 为 0 表示成功），结果交给游戏后关闭页面
 */
class NotifyNativeFunc : JSBridgeFunc {
    override fun invoke(context: JSBridgeContext, params: JSONObject, msgSender: JSBridgeMsgSender?) {
        // A missing or non-numeric code becomes -1 and is reported as a failure. For example,
        // {"code":0} is reported as success with code 0.
        val code = params.optInt("code", -1)
        LLog.d(H5MallActivity.TAG, "notifyNative: $params")
        H5MallManager.sendH5PayResult(code == 0, code)
        msgSender?.sendSuccessSimpleMsgToJS("notifyNative")
        context.activity.finish()
    }
}
