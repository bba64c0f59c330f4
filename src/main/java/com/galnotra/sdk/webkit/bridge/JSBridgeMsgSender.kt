/*
 * Builds reply messages for the web page and hands each one to realSender as a javascript: URL
 * that calls parkJSBridgeCallback with URI-encoded JSON. Every reply carries "func" and "code":
 * success uses 0 and may add a "data" object, while failure uses -1 or a given code. The
 * sendSuccessMsg overloads fall back to a failure reply when their data is empty or null.
 * sendMediaInfo turns a WebMediaInfo into image or video JSON via the private extensions at the
 * end.
 */
package com.galnotra.sdk.webkit.bridge

import android.net.Uri
import android.util.Log
import com.galnotra.sdk.webkit.media.WebMediaInfo
import com.galnotra.sdk.webkit.media.WebMediaType
import org.json.JSONException
import org.json.JSONObject

/**
 * JSSDK 消息实体，返回给前端
 *
 */

class JSBridgeMsgSender(private val realSender: (msg: String) -> Unit) {

    private val TAG = "JSBridgeMsgSender"

    fun sendSuccessSimpleMsgToJS(func: String) {
        try {
            val result = JSONObject()
            result.put("func", func)
            result.put("code", 0)
            sendSuccessMsgToJS(result)
        } catch (e: Exception) {
            Log.e(TAG, "sendSuccessSimpleMsgToJS error!", e)
        }
    }

    fun sendSuccessMsg(func: String, info: Map<String, Any>) {
        try {
            if (info.isEmpty()) {
                this.sendFailMsgToJS(func)
            } else {
                val result = JSONObject()
                result.put("func", func)
                result.put("code", 0)
                // The map is wrapped as a nested JSON object under "data".
                result.put("data", org.json.JSONObject(info))
                sendSuccessMsgToJS(result)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun sendSuccessMsg(func: String, data: org.json.JSONObject?) {
        try {
            if (data == null) {
                this.sendFailMsgToJS(func)
            } else {
                val result = JSONObject()
                result.put("func", func)
                result.put("code", 0)
                result.put("data", data)
                sendSuccessMsgToJS(result)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Every success path ends here, while failures build their URL separately in sendFailMsgToJS.
     */
    private fun sendSuccessMsgToJS(result: JSONObject) {
        Log.d(TAG, "sendSuccessMsgToJS: " + result.toString())
        try {
            // Uri.encode percent-encodes the JSON, so {"func":"f","code":0} is passed as
            // %7B%22func%22%3A%22f%22%2C%22code%22%3A0%7D.
            val encode = "javascript:parkJSBridgeCallback(" + Uri.encode(result.toString()) + ")"
            realSender(encode)
        } catch (e: Exception) {
            Log.e(TAG, "sendSuccessMsgToJS error!", e)
        }
    }

    /**
     * Delegates with code -1, so the func name is logged twice.
     */
    fun sendFailMsgToJS(func: String) {
        Log.d(TAG, "sendFailMsgToJS: $func")
        this.sendFailMsgToJS(func, -1)
    }


    fun sendFailMsgToJS(func: String, errCode: Int) {
        Log.d(TAG, "sendFailMsgToJS: $func")
        try {
            val result = JSONObject()
            result.put("func", func)
            result.put("code", errCode)
            val param = "javascript:parkJSBridgeCallback(" + Uri.encode(result.toString()) + ")"
            realSender.invoke(param)
        } catch (e: Exception) {
            Log.e(TAG, "sendFailMsgToJS error!", e)
        }
    }

    fun sendMediaInfo(func: String, mediaType: WebMediaType, mediaInfo: WebMediaInfo) {
        try {
            // Any type other than Image uses the video JSON, which has no orientation field.
            val json = if (mediaType == WebMediaType.Image) {
                mediaInfo.toImageJson()
            } else {
                mediaInfo.toVideoJson()
            }
            Log.d(TAG, "sendMediaInfo: $json")
            // toVideoJson always returns an object, so this reaches the success branch unless
            // building the reply throws.
            sendSuccessMsg(func, json)
        } catch (e: Exception) {
            sendFailMsgToJS(func)
        }
    }
}

/**
 * A JSONException from put is caught, so the fields added before it are still returned.
 */
private fun WebMediaInfo.toVideoJson(): org.json.JSONObject {
    val json = org.json.JSONObject()
    try {
        json.put("width", width)
        json.put("height", height)
        json.put("fileExtension", fileExtension)
        json.put("fileName", fileName)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return json
}

/**
 * Image JSON is the video fields plus orientation.
 */
private fun WebMediaInfo.toImageJson(): org.json.JSONObject {
    val json = this.toVideoJson()
    try {
        json.put("orientation", orientation)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return json
}
