/*
 * Handles device requests from the web page: screen rotation, vibration, and clipboard read and
 * write. Each function parses the JSON content, reads the "func" callback name, and acts on the
 * bridge's activity either directly or through SystemUtils. It replies through _msgSender with
 * success, or with code -400 for bad parameters. Caught exceptions are logged and answered with a
 * failure under a fixed function name.
 */
package com.galnotra.sdk.webkit.bridge

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import android.util.Log
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.utils.SystemUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns the applied ActivityInfo constant, or -1 for a blank or unknown value. For example,
 * {"orientation":"landscapeRight","func":"f"} sets SCREEN_ORIENTATION_REVERSE_LANDSCAPE, replies
 * success to "f" and returns that constant.
 */
internal fun LLWebJSBridge.rotateScreenExt(content: String): Int {
    var orientation = -1
    return try {
        val json = JSONObject(content)
        val direction = json.optString("orientation")
        val func = json.optString("func")
        if (direction.isNotBlank()) {
            orientation = when (direction) {
                "landscapeLeft" -> SCREEN_ORIENTATION_LANDSCAPE // 左屏
                "landscapeRight" -> SCREEN_ORIENTATION_REVERSE_LANDSCAPE // 右屏
                "portrait" -> SCREEN_ORIENTATION_PORTRAIT// 竖屏
                else -> {
                    this._msgSender?.sendFailMsgToJS(func, -400)
                    // This returns from the whole function, skipping the orientation change and
                    // the success reply.
                    return -1
                }
            }
            activity.requestedOrientation = orientation
            this._msgSender?.sendSuccessSimpleMsgToJS(func)
            orientation
        } else {
            this._msgSender?.sendFailMsgToJS(func, -400)
            -1
        }
    } catch (e: Exception) {
        Log.e(TAG, "rotateScreen error!", e)
        this._msgSender?.sendFailMsgToJS("rotateScreen")
        // Returns the value last assigned, which is -1 unless the failure happened after the
        // mapping.
        orientation
    }
}

internal fun LLWebJSBridge.vibrateExt(content: String) {
    try {
        val json = JSONObject(content)
        val func = json.optString("func")
        SystemUtils.vibrate(activity)
        this._msgSender?.sendSuccessSimpleMsgToJS(func)
    } catch (e: Exception) {
        Log.e(TAG, "vibrateExt error!", e)
        this._msgSender?.sendFailMsgToJS("vibrate")
    }
}

internal fun LLWebJSBridge.getClipboardDataExt(content: String) {
    try {
        val json = JSONObject(content)
        val func = json.optString("func")
        val clipboardData = SystemUtils.getClipboardData(activity)
        // sendSuccessMsg treats an empty map as failure, but this map always holds the single
        // "text" entry.
        val responseMap = hashMapOf<String, Any>("text" to clipboardData)
        this._msgSender?.sendSuccessMsg(func, responseMap)
    } catch (e: JSONException) {
        Log.e(TAG, "getClipboardDataExt error!", e)
        this._msgSender?.sendFailMsgToJS("getClipboardData")
    }
}

internal fun LLWebJSBridge.setClipboardDataExt(content: String) {
    try {
        val json = JSONObject(content)
        val clipboardContent = json.optString("content")
        val func = json.optString("func")
        var type = json.optString("type")
        // Only "text" is accepted; a missing type reads as an empty string and gets -400.
        if (type != "text") {
            this._msgSender?.sendFailMsgToJS(func, -400)
        } else {
            SystemUtils.setClipboardData(activity, clipboardContent)
            this._msgSender?.sendSuccessSimpleMsgToJS(func)
        }
    } catch (e: JSONException) {
        Log.e(TAG, "setClipboardDataExt error!", e)
        this._msgSender?.sendFailMsgToJS("setClipboardData")
    }
}
