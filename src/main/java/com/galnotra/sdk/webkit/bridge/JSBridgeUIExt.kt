/*
 * Extension functions on LLWebJSBridge that carry out UI requests coming from JavaScript: loading
 * indicator, toast, alert dialog and app exit. Each one posts its work to an activity's UI thread,
 * reads a JSON payload, calls uiHandler, and reports back through _msgSender when it is set. Any
 * exception from parsing or from the handler is logged and reported as a failure under the fixed
 * command name. Toast and alert instead report bad input with code -400 to the function named in
 * the payload's "func".
 */
package com.galnotra.sdk.webkit.bridge

import android.app.Activity
import android.util.Log

import com.galnotra.sdk.webkit.LLWebButtonConfig
import com.galnotra.sdk.webkit.LLWebJSBridge

import org.json.JSONObject

/**
 * A missing "content" becomes an empty string and a missing "maxLimit" becomes 0, so only
 * malformed JSON or a handler exception reaches the failure path.
 */
internal fun LLWebJSBridge.showLoadingExt(activity: Activity, str: String) =
    activity.runOnUiThread {
        try {
            val jsonObj = JSONObject(str)
            uiHandler.showLoading(
                content = jsonObj.optString("content", ""),
                maxLimit = jsonObj.optInt("maxLimit", 0)
            )
            _msgSender?.sendSuccessSimpleMsgToJS("showLoading")
        } catch (e: Exception) {
            Log.e(TAG, "showLoadingExt error!", e)
            _msgSender?.sendFailMsgToJS("showLoading")
        }
    }

internal fun LLWebJSBridge.hideLoadingExt(activity: Activity) = activity.runOnUiThread {
    try {
        uiHandler.hideLoading()
        _msgSender?.sendSuccessSimpleMsgToJS("hideLoading")
    } catch (e: Exception) {
        Log.e(TAG, "hideLoadingExt error!", e)
        _msgSender?.sendFailMsgToJS("hideLoading")
    }
}

/**
 * This uses the bridge's own activity rather than a parameter, and sends no success message: JS
 * hears back only on blank content or an exception.
 */
internal fun LLWebJSBridge.showToastExt(str: String) = activity.runOnUiThread {
    try {
        JSONObject(str).apply {
            val content = optString("content")
            val duration = optInt("duration")
            val func = optString("func")
            // Blank covers both an absent key, where optString returns "", and whitespace such as
            // "  ".
            if (content.isNotBlank()) {
                uiHandler.showToast(content, duration)
            } else {
                _msgSender?.sendFailMsgToJS(func, -400)
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "showToastExt error!", e)
        _msgSender?.sendFailMsgToJS("showToast")
    }
}

internal fun LLWebJSBridge.showAlertExt(str: String) = activity.runOnUiThread {
    try {
        JSONObject(str).apply {
            val content = optString("content")
            val title = optString("title")
            val buttonsArray = optJSONArray("buttons")
            val func = optString("func")
            // The title may be empty, but non-blank content and at least one button entry are
            // required.
            if (content.isNotBlank() && buttonsArray != null && buttonsArray.length() >= 1) {
                val buttons = mutableListOf<LLWebButtonConfig>()
                for (i in 0 until buttonsArray.length()) {
                    val btnJson = buttonsArray.optJSONObject(i)
                    val tag = btnJson.optString("title")
                    val callback = btnJson.optString("onClick")
                    // Clicking a button sends success to the JS function named by that button's
                    // "onClick"; for example, {"title":"OK","onClick":"onOk"} notifies onOk.
                    buttons.add(LLWebButtonConfig(tag) {
                        _msgSender?.sendSuccessSimpleMsgToJS(callback)
                    })
                }
                uiHandler.showAlert(title, content, buttons)
            } else {
                _msgSender?.sendFailMsgToJS(func, -400)
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "showAlertExt error!", e)
        _msgSender?.sendFailMsgToJS("showAlert")
    }
}

/**
 * On success nothing is sent back, because the handler exits the app.
 */
internal fun LLWebJSBridge.exitAppExt() = activity.runOnUiThread {
    try {
        uiHandler.exitApp()
    } catch (e: Exception) {
        Log.e(TAG, "exitApp error!", e)
        _msgSender?.sendFailMsgToJS("exitApp")
    }
}
