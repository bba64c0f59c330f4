/*
 * Handles share requests from web pages. Each entry point parses a JSON string, checks it, hands
 * the work to the bridge's shareHandler, and replies to JS through _msgSender under
 * "shareActivity", "share" or a function name the caller supplies. shareExt picks a platform
 * helper from the destination field. Each helper reads the sub-object named after the type and,
 * for media or thumbnails, first turns a URL into a local file with decodeUrl2Path, which runs on
 * the IO dispatcher in coroutineScope. Bad or missing fields fail with -400, while JSON errors and
 * a missing handler fail without an explicit code.
 */
package com.galnotra.sdk.webkit.bridge

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.QQShareLink
import com.galnotra.sdk.webkit.QQShareMedia
import com.galnotra.sdk.webkit.QQShareTarget
import com.galnotra.sdk.webkit.SimpleShareMedia
import com.galnotra.sdk.webkit.SimpleShareText
import com.galnotra.sdk.webkit.WebSharePlatform
import com.galnotra.sdk.webkit.WechatShareLink
import com.galnotra.sdk.webkit.WechatShareMedia
import com.galnotra.sdk.webkit.WechatShareTarget
import com.galnotra.sdk.webkit.WechatShareText
import com.galnotra.sdk.webkit.WeiboShareLink
import com.galnotra.sdk.webkit.media.CodecUtils
import com.galnotra.sdk.webkit.utils.SystemUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Shares data through the handler's system-level methods. "text" and "link" pass data straight to
 * onShareText, while "image" and "video" first resolve data to a local path. For example,
 * {"type":"link","data":"abc"} calls onShareText(activity, "abc") and sends success right away.
 * Empty data or an unknown type fails with -400; a missing handler or malformed JSON fails without
 * a code.
 */
fun LLWebJSBridge.shareActivityExt(activity: ComponentActivity, str: String) {
    try {
        // optString returns an empty string for a missing key, so an absent data field is rejected
        // by the emptiness check below.
        val json = JSONObject(str)
        val type = json.optString("type")
        val data = json.optString("data")
        if (TextUtils.isEmpty(data)) {
            _msgSender?.sendFailMsgToJS("shareActivity", -400)
            return
        }
        // The local copy lets the compiler treat the handler as non-null below, including inside
        // the callbacks that decodeUrl2Path runs later.
        val shareHandler = shareHandler
        if (shareHandler == null) {
            _msgSender?.sendFailMsgToJS("shareActivity")
            return
        }
        when (type) {
            "text", "link" -> {
                shareHandler.onShareText(activity, data)
                _msgSender?.sendSuccessSimpleMsgToJS("shareActivity")
                return
            }

            "image" -> {
                // The return that follows happens at once. The handler call and the success
                // message run later on the IO coroutine, and a failed resolution sends a
                // shareActivity failure instead.
                decodeUrl2Path("shareActivity", data) {
                    shareHandler.onShareImage(activity, it)
                    _msgSender?.sendSuccessSimpleMsgToJS("shareActivity")
                }
                return
            }

            "video" -> {
                decodeUrl2Path("shareActivity", data) {
                    shareHandler.onShareVideo(activity, it)
                    _msgSender?.sendSuccessSimpleMsgToJS("shareActivity")
                }
                return
            }

            else -> {
                _msgSender?.sendFailMsgToJS("shareActivity", -400)
                return
            }
        }
    } catch (e: JSONException) {
        Log.e(TAG, "shareActivityExt error!", e)
        _msgSender?.sendFailMsgToJS("shareActivity")
    }
}

/**
 * Tells the page whether the app for destination is installed, replying under the caller-supplied
 * func name with {isInstalled: Boolean}. An unrecognized destination fails with -400 under func.
 * Malformed JSON fails under the fixed name "canIOpen", because func is not known at that point.
 */
fun LLWebJSBridge.canIOpenExt(str: String) {
    try {
        val json = JSONObject(str)
        val destination = json.optString("destination")
        val func = json.optString("func")
        val platform = WebSharePlatform.parseValue(destination)
        if (platform == null) {
            _msgSender?.sendFailMsgToJS(func, -400)
            return
        }
        val installed = isInstalled(activity, platform)
        val map = hashMapOf<String, Any>()
        map["isInstalled"] = installed
        _msgSender?.sendSuccessMsg(func, map)
    } catch (e: JSONException) {
        Log.e(TAG, "canIOpenExt error!", e)
        _msgSender?.sendFailMsgToJS("canIOpen")
    }
}

/**
 * Entry point for platform shares. The type is checked against the four known values before the
 * destination, so type "audio" fails with -400 even when the destination is valid. This entry
 * catches any Exception, so anything thrown synchronously by a helper or by the handler becomes a
 * share failure without a code.
 */
fun LLWebJSBridge.shareExt(str: String) {
    try {
        val json = JSONObject(str)
        val destination = json.optString("destination")
        val platformTarget = json.optString("platformTarget")
        val type = json.optString("type")
        val shareTypes = arrayListOf("text", "link", "video", "image")
        if (!shareTypes.contains(type)) {
            Log.e(TAG, "unknown share type: " + type)
            _msgSender?.sendFailMsgToJS("share", -400)
            return
        }
        val platform = WebSharePlatform.parseValue(destination)
        if (shareHandler == null || platform == null) {
            Log.e(TAG, "shareHandler or destination error!")
            _msgSender?.sendFailMsgToJS("share")
            return
        }
        // Completion callback handed to the handler for the platform result. complete=true sends
        // success; otherwise the handler's code is forwarded, so (false, 3) logs and sends a share
        // failure with code 3.
        val func: (Boolean, Int) -> Unit = { complete, errorCode ->
            if (complete) {
                _msgSender?.sendSuccessSimpleMsgToJS("share")
            } else {
                Log.e(TAG, "share failed errorCode: $errorCode")
                _msgSender?.sendFailMsgToJS("share", errorCode)
            }
        }
        // The else branch covers platforms that parseValue accepts but that have no helper here,
        // such as the extra platforms isInstalled can check. These fail with -400.
        when (platform) {
            WebSharePlatform.Facebook -> {
                facebookShare(type, json, func)
                return
            }

            WebSharePlatform.Twitter -> {
                twitterShare(type, json, func)
                return
            }

            WebSharePlatform.QQ -> {
                qqShare(type, platformTarget, json, func)
                return
            }

            WebSharePlatform.WeChat -> {
                wechatShare(type, platformTarget, json, func)
                return
            }

            WebSharePlatform.WeiBo -> {
                weiboShare(type, json, func)
                return
            }

            WebSharePlatform.Discord -> {
                discordShare(type, json, func)
                return
            }

            else -> {
                Log.e(TAG, "un support share destination")
                _msgSender?.sendFailMsgToJS("share", -400)
                return
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "shareExt error!", e)
        _msgSender?.sendFailMsgToJS("share")
    }
}

/**
 * Builds WebSharePlatform.WeiBo payloads by type. Each branch needs its matching sub-object (type
 * "link" needs json.link) and fails with -400 if it is absent. Media branches pass the resolved
 * local path; for link the resolved path comes from thumbUrl.
 */
private fun LLWebJSBridge.weiboShare(
    type: String,
    json: JSONObject,
    func: (Boolean, Int) -> Unit
) {
    when (type) {
        "text" -> {
            // return inside run is non-local, so this sends the failure and leaves weiboShare
            // itself.
            val textData = json.optJSONObject("text") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
            val content = textData.optString("content")
            shareHandler?.shareTextToPlatform(
                activity,
                WebSharePlatform.WeiBo,
                SimpleShareText(content),
                func
            )
            // Text needs no file resolution, so success is sent synchronously here; func is still
            // given to the handler.
            _msgSender?.sendSuccessSimpleMsgToJS("share")
        }

        "link" -> {
            val linkData = json.optJSONObject("link") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
            val title = linkData.optString("title")
            val content = linkData.optString("content")
            val url = linkData.optString("url")
            val thumbUrl = linkData.optString("thumbUrl")
            // Only url is required. An empty thumbUrl is still passed to decodeUrl2Path, and the
            // outcome of that call decides whether the handler is called at all.
            if (TextUtils.isEmpty(url)) {
                _msgSender?.sendFailMsgToJS("share", -400)
                return
            }
            decodeUrl2Path("share", thumbUrl) {
                shareHandler?.shareLinkToPlatform(
                    activity,
                    WebSharePlatform.WeiBo,
                    WeiboShareLink(title, content, it, url, content),
                    func
                )
            }
        }

        "image" -> {
            val imageData = json.optJSONObject("image") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
            val imageUrl = imageData.optString("imageUrl")
            decodeUrl2Path("share", imageUrl) {
                shareHandler?.shareImageToPlatform(
                    activity,
                    WebSharePlatform.WeiBo,
                    SimpleShareMedia(filePath = it),
                    func
                )
            }
        }

        "video" -> {
            val videoData = json.optJSONObject("video") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
            val url = videoData.optString("url")
            decodeUrl2Path("share", url) {
                shareHandler?.shareVideoToPlatform(
                    activity,
                    WebSharePlatform.WeiBo,
                    SimpleShareMedia(filePath = it),
                    func
                )
            }
        }
    }
}

/**
 * Every type needs platformTarget to parse into a WechatShareTarget, so an unparseable target
 * fails with -400 before the type is examined. The parsed value goes into each WeChat payload.
 */
private fun LLWebJSBridge.wechatShare(
    type: String,
    platformTarget: String,
    json: JSONObject,
    func: (Boolean, Int) -> Unit
) {
    val isWxFriend = WechatShareTarget.parseValue(platformTarget)
    if (isWxFriend == null) {
        _msgSender?.sendFailMsgToJS("share", -400)
        return
    }
    when (type) {
        "text" -> {
            val textData = json.optJSONObject("text") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
            val content = textData.optString("content")
            val desc = textData.optString("desc")
            // Both content and desc must be non-empty here, which is stricter than the text
            // branches of the other helpers.
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(desc)) {
                _msgSender?.sendFailMsgToJS("share", -400)
                return
            }
            shareHandler?.shareTextToPlatform(
                activity,
                WebSharePlatform.WeChat,
                WechatShareText("", content, desc, isWxFriend),
                func
            )
            _msgSender?.sendSuccessSimpleMsgToJS("share")
        }

        "link" -> {
            val linkData = json.optJSONObject("link")
            if (linkData == null) {
                _msgSender?.sendFailMsgToJS("share", -400)
                return
            }
            val title = linkData.optString("title")
            val content = linkData.optString("content")
            val url = linkData.optString("url")
            val thumbUrl = linkData.optString("thumbUrl")
            if (TextUtils.isEmpty(url)) {
                _msgSender?.sendFailMsgToJS("share", -400)
                return
            }
            // If the thumbnail cannot be resolved, the link is not shared and JS gets a failure
            // without a code.
            decodeUrl2Path("share", thumbUrl) {
                shareHandler?.shareLinkToPlatform(
                    activity,
                    WebSharePlatform.WeChat,
                    WechatShareLink(title, content, url, it, isWxFriend),
                    func
                )
            }
        }

        "image" -> {
            val imageData = json.optJSONObject("image") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
            val imageUrl = imageData.optString("imageUrl")
            decodeUrl2Path("share", imageUrl) {
                shareHandler?.shareImageToPlatform(
                    activity, WebSharePlatform.WeChat,
                    WechatShareMedia(isFriend = isWxFriend, filePath = it), func
                )
            }
        }

        "video" -> {
            val videoData = json.optJSONObject("video") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
            val videoUrl = videoData.optString("url")
            val title = videoData.optString("title")
            val content = videoData.optString("content")
            val thumbUrl = videoData.optString("thumbUrl")
            // For video the thumbnail is resolved to a file, not the video; videoUrl goes to the
            // payload exactly as given.
            decodeUrl2Path("share", thumbUrl) {
                shareHandler?.shareVideoToPlatform(
                    activity,
                    WebSharePlatform.WeChat,
                    WechatShareMedia(title, content, videoUrl, isWxFriend, it),
                    func
                )
            }
        }

        else -> {
            _msgSender?.sendFailMsgToJS("share", -400)
            return
        }
    }
}

/**
 * Supports image and link only; any other type fails with -400. The image branch also needs a
 * non-empty title and a platformTarget that parses to a QQShareTarget, while the link branch does
 * not read platformTarget.
 */
private fun LLWebJSBridge.qqShare(
    type: String,
    platformTarget: String,
    json: JSONObject,
    func: (Boolean, Int) -> Unit
) {
    if (type == "image") {
        val imageData = json.optJSONObject("image") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
        val content = imageData.optString("content")
        val title = imageData.optString("title")
        val imageUrl = imageData.optString("imageUrl")
        val qqShareTarget = QQShareTarget.parseValue(platformTarget)
        if (TextUtils.isEmpty(title) || qqShareTarget == null) {
            _msgSender?.sendFailMsgToJS("share", -400)
            return
        }
        decodeUrl2Path("share", imageUrl) {
            shareHandler?.shareImageToPlatform(
                activity,
                WebSharePlatform.QQ,
                QQShareMedia(title, content, it, qqShareTarget),
                func
            )
        }
    } else if (type == "link") {
        val linkData = json.optJSONObject("link") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
        val title = linkData.optString("title")
        val content = linkData.optString("content")
        val url = linkData.optString("url")
        val thumbUrl = linkData.optString("thumbUrl")
        // The thumbnail is resolved first, and the payload is built only when that succeeds.
        decodeUrl2Path("share", thumbUrl) {
            shareHandler?.shareLinkToPlatform(
                activity,
                WebSharePlatform.QQ,
                QQShareLink(title, content, url, it, 2),
                func
            )
        }
    } else {
        _msgSender?.sendFailMsgToJS("share", -400)
    }
}

/**
 * Accepts image and video. In both cases the content text goes with the resolved local file path
 * in a SimpleShareMedia, and the outcome comes back through func.
 */
private fun LLWebJSBridge.discordShare(
    type: String,
    json: JSONObject,
    func: (Boolean, Int) -> Unit
) {
    if (type == "image") {
        val imageData = json.optJSONObject("image") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
        val content = imageData.optString("content")
        val imageUrl = imageData.optString("imageUrl")
        decodeUrl2Path("share", imageUrl) {
            shareHandler?.shareImageToPlatform(
                activity,
                WebSharePlatform.Discord,
                SimpleShareMedia(content, it),
                func
            )
        }
    } else if (type == "video") {
        val videoData = json.optJSONObject("video") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
        val content = videoData.optString("content")
        val url = videoData.optString("url")
        decodeUrl2Path("share", url) {
            shareHandler?.shareVideoToPlatform(
                activity,
                WebSharePlatform.Discord,
                SimpleShareMedia(content, it),
                func
            )
        }
    }
}

/**
 * Text goes straight to the handler with a synchronous success message. An image is resolved to a
 * local file first, and its content text is sent along with the file.
 */
private fun LLWebJSBridge.twitterShare(
    type: String,
    json: JSONObject,
    func: (Boolean, Int) -> Unit
) {
    if (type == "text") {
        val textData = json.optJSONObject("text") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
        val content = textData.optString("content")
        shareHandler?.shareTextToPlatform(
            activity,
            WebSharePlatform.Twitter,
            SimpleShareText(content),
            func
        )
        _msgSender?.sendSuccessSimpleMsgToJS("share")
    } else if (type == "image") {
        val imageData = json.optJSONObject("image") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
        val content = imageData.optString("content")
        val imageUrl = imageData.optString("imageUrl")
        decodeUrl2Path("share", imageUrl) {
            shareHandler?.shareImageToPlatform(
                activity,
                WebSharePlatform.Twitter,
                SimpleShareMedia(content, it),
                func
            )
        }
    }
}

/**
 * Handles image only; the resolved file path is the whole payload, with no text attached.
 */
private fun LLWebJSBridge.facebookShare(
    type: String,
    json: JSONObject,
    func: (Boolean, Int) -> Unit
) {
    if (type == "image") {
        val imageData = json.optJSONObject("image") ?: run { _msgSender?.sendFailMsgToJS("share", -400); return }
        val imageUrl = imageData.optString("imageUrl")
        decodeUrl2Path("share", imageUrl) {
            shareHandler?.shareImageToPlatform(
                activity,
                WebSharePlatform.Facebook,
                SimpleShareMedia(filePath = it),
                func
            )
        }
    }
}

/**
 * Maps each platform to an app package id and asks SystemUtils whether that package is present.
 * Platforms with no mapping report false. canIOpenExt uses this as its answer.
 */
private fun isInstalled(activity: Activity, platform: WebSharePlatform): Boolean {
    return when (platform) {
        WebSharePlatform.Facebook -> SystemUtils.isPackageInstalled(activity, "com.facebook.katana")
        WebSharePlatform.Twitter -> SystemUtils.isPackageInstalled(activity, "com.twitter.android")
        WebSharePlatform.QQ -> SystemUtils.isPackageInstalled(activity, "com.tencent.mobileqq")
        WebSharePlatform.WeChat -> SystemUtils.isPackageInstalled(activity, "com.tencent.mm")
        WebSharePlatform.WeiBo -> SystemUtils.isPackageInstalled(activity, "com.sina.weibo")
        WebSharePlatform.Instagram -> SystemUtils.isPackageInstalled(
            activity,
            "com.instagram.android"
        )

        WebSharePlatform.Discord -> SystemUtils.isPackageInstalled(activity, "com.discord")
        WebSharePlatform.TikTok -> SystemUtils.isPackageInstalled(
            activity,
            "com.ss.android.ugc.trill"
        )

        else -> false
    }
}

/**
 * Resolves [url] to a local file path on the IO dispatcher and hands it to [success];
 * any failure is reported to JS as a failure of [func].
 */
fun LLWebJSBridge.decodeUrl2Path(
    func: String,
    url: String,
    success: (path: String) -> Unit,
): Job = coroutineScope.launch(Dispatchers.IO) {
    // The catch keeps any thrown error, including one from the success callback itself, inside the
    // coroutine, and reports it to JS as a failure of func.
    try {
        // This runs on an IO thread, so success callbacks and the handler calls inside them start
        // off the main thread.
        val result = CodecUtils.decodeUrl2Path(activity, url, _mediaDownloader)
        result.onSuccess {
            success(it)
        }
        // On a Result, onSuccess and onFailure are exclusive, so when nothing throws exactly one
        // of success or this failure message runs.
        result.onFailure {
            _msgSender?.sendFailMsgToJS(func)
        }
    } catch (e: Exception) {
        // No error code is passed, so resolution failures look the same to JS as parse failures.
        _msgSender?.sendFailMsgToJS(func)
    }
}
