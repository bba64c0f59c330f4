/*
 * Launches the full-screen mall checkout page and reports its payment result to the game as a type
 * 5 broadcast delivered only inside this app. The page flow ends by calling sendH5PayResult,
 * through NotifyNativeFunc. mRegion is volatile so that a value written on one thread is seen on
 * others.
 */
package com.galnotra.payment.common.h5mall

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog

/**
 * 网页商城：打开全屏收银台页面，并把支付结果以 5 号广播交给游戏
 */
object H5MallManager {

    /** 价格查询返回的地区，拼进收银台地址 */
    @Volatile
    var mRegion: String = ""

    /**
     * The header and close button are hidden, so leaving the page depends on the page itself, for
     * example through notifyNative, which finishes the activity.
     */
    fun startFullScreenBrowserActivity(activity: Activity, url: String, orientation: Int) {
        val params = WebViewParams(url)
        params.orientation = orientation
        params.isShowHeader = false
        params.showCloseBtn = false
        activity.startActivity(Intent(activity, H5MallActivity::class.java).putExtra("extra_params", params))
    }

    fun sendH5PayResult(success: Boolean, code: Int) {
        LLog.d("H5MallManager", "sendH5PayResult success = $success, code = $code")
        // Without a context no broadcast is sent, and the result is lost after the log line.
        val context = SDKConfig.getContext() ?: return
        val intent = Intent(Constants.BroadcastConstants.getRequiredAction(context))
        // Restricting the intent to the host package keeps the result within this app's receivers.
        intent.setPackage(context.packageName)
        intent.putExtra("type", 5)
        intent.putExtra("success", success)
        // Price, item id, pay type and quantity are fixed values; only success and the code change
        // from call to call.
        intent.putExtra("price", 0)
        intent.putExtra("item_id", "")
        intent.putExtra("pay_type", PayType.TYPE_NONE)
        intent.putExtra("", code)
        intent.putExtra("quantity", 1)
        context.sendBroadcast(intent)
    }
}
