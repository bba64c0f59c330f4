/*
 * Extension functions on LLWebJSBridge that turn JSON messages from the web page into navigation:
 * an external browser, the app's system settings page, the camera, a new web page, several native
 * screens and a mini program. Most handlers parse bridgeMsg on the UI thread, start the target
 * through startActivity or bizHandler, and reply through _msgSender, usually under the message's
 * own func name. Some honour a closeCurrentWeb flag, which closes the current page through
 * uiHandler. When parsing or launching throws, the error is caught and a failure is sent under a
 * fixed function name, because func may not have been read yet.
 */
package com.galnotra.sdk.webkit.bridge

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.LLWebMiniProConfig
import com.galnotra.sdk.webkit.LLWebUIConfig
import org.json.JSONObject

/**
 * @description 处理导航逻辑 如：webview->webview、系统、小程序 等
 */
internal const val REQUEST_IMAGE_CAPTURE = 12346

/**
 * Opens the url in whatever app handles it. A missing or blank url fails with code -400 and
 * launches nothing.
 */
internal fun LLWebJSBridge.openExternalBrowserExt(bridgeMsg: String) {
    activity.runOnUiThread {
        try {
            val jsonObject = JSONObject(bridgeMsg)
            val func = jsonObject.optString("func")
            val blankUrl = jsonObject.optString("url")

            // optString returns an empty string for a missing key, so the blank check covers both
            // an absent and an empty url.
            if (blankUrl.isNullOrBlank()) {
                _msgSender?.sendFailMsgToJS(func, -400)
                return@runOnUiThread
            }

            val closeCurrentWeb = jsonObject.optBoolean("closeCurrentWeb", false)


            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(blankUrl)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // Clearing component and selector keeps the intent implicit, so the system chooses the
            // handler from the URI and the BROWSABLE category.
            intent.component = null
            intent.selector = null
            // If no app can handle the URI, startActivity throws. The catch below then reports
            // failure, and no success reply is sent.
            activity.startActivity(intent)



            _msgSender?.sendSuccessSimpleMsgToJS(func)

            // The page is closed only after the success reply has been sent.
            if (closeCurrentWeb) {
                uiHandler.close()
            }

        } catch (e: Exception) {
            Log.e(TAG, "openExternalBrowserExt error!", e)
            _msgSender?.sendFailMsgToJS("openExternalBrowser")
        }
    }
}

/**
 * Unlike the other handlers, this one runs on the caller's thread instead of posting to the UI
 * thread.
 */
internal fun LLWebJSBridge.openSystemPageExt(bridgeMsg: String) {
    try {
        val jsonObject = JSONObject(bridgeMsg)
        val func = jsonObject.optString("func")
        val type = jsonObject.optString("type")

        if (type.isNullOrBlank()) {
            _msgSender?.sendFailMsgToJS(func, -400)
            return
        }

        // Only type "setting" is handled. It opens this app's details screen, addressed by a
        // "package:" URI built from the activity's package name.
        if ("setting" == type) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)



            _msgSender?.sendSuccessSimpleMsgToJS(func)
        }else{
            // Any other non-blank type is rejected with -400.
            _msgSender?.sendFailMsgToJS(func, -400)

        }
    } catch (e: Exception) {
        Log.e(TAG, "openSystemPageExt error!", e)

        _msgSender?.sendFailMsgToJS("openSystemPage")
    }

}

/**
 * Takes no message and always replies under the fixed name "showCamera".
 */
internal fun LLWebJSBridge.openCameraExt() {
    // When permission is denied, it asks for it with request code 10023 and reports failure at
    // once. The page must call again once the user has granted it.
    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
        //没有权限，尝试申请
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.CAMERA),
            10023
        )
        _msgSender?.sendFailMsgToJS("showCamera")
        return
    }

    activity.runOnUiThread {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // resolveActivity returns null when no installed app handles image capture, and that case
        // reports failure.
        if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            // Success here means only that the camera app was started. The photo comes back
            // through the activity result tagged REQUEST_IMAGE_CAPTURE.
            _msgSender?.sendSuccessSimpleMsgToJS("showCamera")
        } else {
            _msgSender?.sendFailMsgToJS("showCamera")
        }
    }
}

internal fun LLWebJSBridge.openWebViewExt(bridgeMsg: String) {
    activity.runOnUiThread {
        try {
            val jsonObject = JSONObject(bridgeMsg)
            val func = jsonObject.optString("func")
            val blankUrl = jsonObject.optString("url")
            if (blankUrl.isNullOrBlank()) {
                _msgSender?.sendFailMsgToJS(func, -400)

                return@runOnUiThread
            }

            // Each show flag defaults to true, and LLWebUIConfig receives its negation. For
            // example, omitting showBackBtn sends false, so the back button stays visible.
            val showTitleBar = jsonObject.optBoolean("showTitleBar", true)
            val showBackBtn = jsonObject.optBoolean("showBackBtn", true)
            val showCloseBtn = jsonObject.optBoolean("showCloseBtn", true)
            val webTitle = jsonObject.optString("title")

            val closeCurrentWeb = jsonObject.optBoolean("closeCurrentWeb", false)


            // The new page takes the orientation of the current one from uiHandler.
            bizHandler?.openWebView(
                activity,
                blankUrl,
                LLWebUIConfig(
                    uiHandler.currentOrientation(),
                    !showTitleBar, !showBackBtn, !showCloseBtn,
                    webTitle
                )
            )

            // Here the current page is closed before the success reply, the reverse of the
            // external browser order.
            if (closeCurrentWeb) {
                uiHandler.close()
            }

            _msgSender?.sendSuccessSimpleMsgToJS(func)

        } catch (e: Exception) {
            Log.e(TAG, "openWebview error!", e)
            _msgSender?.sendFailMsgToJS("openWebview")
        }
    }
}

internal fun LLWebJSBridge.openNativeBindViewExt(bridgeMsg: String) {
    activity.runOnUiThread {
        try {
            val jsonObject = JSONObject(bridgeMsg)
            val closeCurrentWeb = jsonObject.optBoolean("closeCurrentWeb", false)
            val func = jsonObject.optString("func")


            // The activity is the only argument; the message carries nothing else for the bind
            // screen.
            bizHandler?.openBindView(activity)

            _msgSender?.sendSuccessSimpleMsgToJS(func)


            if (closeCurrentWeb) {
                uiHandler.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "openNativeBindViewExt error!", e)

            _msgSender?.sendFailMsgToJS("openNativeBindView")
        }
    }
}

internal fun LLWebJSBridge.openNativeSwitchAccountViewExt(bridgeMsg: String) {
    activity.runOnUiThread {
        try {
            val jsonObject = JSONObject(bridgeMsg)
            val closeCurrentWeb = jsonObject.optBoolean("closeCurrentWeb", false)
            val func = jsonObject.optString("func")

            bizHandler?.openSwitchAccountView(activity)

            _msgSender?.sendSuccessSimpleMsgToJS(func)

            if (closeCurrentWeb) {
                uiHandler.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "openNativeSwitchAccountViewExt error!", e)

            _msgSender?.sendFailMsgToJS("openNativeSwitchAccountView")
        }
    }
}

internal fun LLWebJSBridge.openNativePassViewExt(bridgeMsg: String) {
    activity.runOnUiThread {
        try {
            val jsonObject = JSONObject(bridgeMsg)
            val closeCurrentWeb = jsonObject.optBoolean("closeCurrentWeb", false)
            val func = jsonObject.optString("func")

            bizHandler?.openPassView(activity)

            _msgSender?.sendSuccessSimpleMsgToJS(func)

            if (closeCurrentWeb) {
                uiHandler.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "openNativePassView error!", e)

            _msgSender?.sendFailMsgToJS("openNativePassView")
        }
    }
}

internal fun LLWebJSBridge.openNativePSPExt(bridgeMsg: String) {
    activity.runOnUiThread {
        try {
            val jsonObject = JSONObject(bridgeMsg)
            val closeCurrentWeb = jsonObject.optBoolean("closeCurrentWeb", false)
            // optJSONObject yields null when "ext" is missing or is not an object, and that value
            // is passed to openPSP unchanged.
            val ext = jsonObject.optJSONObject("ext")
            val func = jsonObject.optString("func")


            bizHandler?.openPSP(activity, ext)

            _msgSender?.sendSuccessSimpleMsgToJS(func)

            if (closeCurrentWeb) {
                uiHandler.close()
            }
        } catch (e: Exception) {
            // This handler prints the stack trace instead of logging under TAG.
            e.printStackTrace()

            _msgSender?.sendFailMsgToJS("openNativePSP")
        }
    }
}

internal fun LLWebJSBridge.openMiniProgramExt(bridgeMsg: String) {
    activity.runOnUiThread {
        try {
            val jsonObject = JSONObject(bridgeMsg)
            // mp_id, url and mp_state are not validated; a missing key becomes an empty string in
            // LLWebMiniProConfig.
            val mpId = jsonObject.optString("mp_id")
            val url = jsonObject.optString("url")
            val mpState = jsonObject.optString("mp_state")
            bizHandler?.openMiniProgram(
                activity,
                LLWebMiniProConfig(mpId, url, mpState)
            )

            // The reply always uses "redirect2MP" rather than the message's func, and this handler
            // has no closeCurrentWeb option.
            _msgSender?.sendSuccessSimpleMsgToJS("redirect2MP")

        } catch (e: Exception) {
            e.printStackTrace()

            _msgSender?.sendFailMsgToJS("redirect2MP")
        }
    }
}
