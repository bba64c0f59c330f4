/*
 * Exposes media operations to web pages through the JS bridge: asking for album access, picking an
 * image or video, reading image or video metadata, saving a medium to the album and uploading a
 * file. Each entry point parses a JSON string, takes the JS callback name from "func" and answers
 * through _msgSender with a success or failure message under that name, using
 * ERR_CODE_INVALID_ARGUMENT for malformed input. Permission handling goes through
 * uiHandler.ensureFilePermissions with the list from getMediaPermissions, and picking is posted to
 * the UI thread. Metadata lookups and saving run on Dispatchers.IO in the bridge's coroutineScope
 * with _mediaDownloader, and they reply from inside that coroutine. Picked media paths are handed
 * to JS encoded by CodecUtils.encodeContentUri, and uploadFileToFAUExt decodes its filePath with
 * CodecUtils.decodeContentUri.
 */
package com.galnotra.sdk.webkit.bridge

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.LLWebUploadFileCallback
import com.galnotra.sdk.webkit.media.CodecUtils
import com.galnotra.sdk.webkit.media.WebMediaType
import com.galnotra.sdk.webkit.media.WebMediaUtils
import com.galnotra.sdk.webkit.utils.Debouncer
import com.galnotra.sdk.webkit.utils.PermissionHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** 异常 errCode：参数/状态非法 */
internal const val ERR_CODE_INVALID_ARGUMENT = -400

/**
 * Returns the storage permissions to check before album access; from API 33 (TIRAMISU) the array
 * is empty, so callers that test it with all() get true and ensureFilePermissions is passed an
 * empty array.
 */
fun getMediaPermissions(): Array<String> {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf() // 13 (Android T) 之后是粒度权限
    } else {
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }
}

/**
 * Reads only "func" from the JSON, and the permission result becomes a plain success or failure.
 * If parsing throws, the failure is sent under the fixed name "requestAlbumAuthorization" because
 * func is not known yet.
 */
fun LLWebJSBridge.requestAlbumAuthorizationExt(str: String) {
    // The whole body, parsing included, is posted to the UI thread, so this method returns before
    // any reply is sent.
    activity.runOnUiThread {
        try {
            val fromInJson = JSONObject(str)
            val func = fromInJson.optString("func")
            uiHandler.ensureFilePermissions(getMediaPermissions()) {
                Log.d(TAG, "requestAlbumAuthorization: response $it")
                if (it) {
                    _msgSender?.sendSuccessSimpleMsgToJS(func)
                } else {
                    _msgSender?.sendFailMsgToJS(func)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "requestAlbumAuthorization error!", e)
            _msgSender?.sendFailMsgToJS("requestAlbumAuthorization")
        }
    }
}

/**
 * Every entry of "mediaTypes" is validated before permissions are touched. For example,
 * ["image","video"] yields two MIME types, while ["image","audio"] fails with
 * ERR_CODE_INVALID_ARGUMENT as soon as "audio" is reached. A missing array fails the same way, but
 * an empty array passes with an empty mimeTypes list.
 */
fun LLWebJSBridge.chooseMediaExt(str: String) {
    activity.runOnUiThread {
        try {
            Log.d(TAG, "chooseMedia: $str")
            val fromInJson = JSONObject(str)
            val acquireAuth = fromInJson.optBoolean("acquireAuth", true)
            val mediaTypesJsonArray = fromInJson.optJSONArray("mediaTypes")
            val func = fromInJson.optString("func")
            if (mediaTypesJsonArray == null) {
                _msgSender?.sendFailMsgToJS(func, ERR_CODE_INVALID_ARGUMENT)
                return@runOnUiThread
            }
            // 转换 mediaTypes
            val mimeTypes = mutableListOf<String>()
            for (i in 0 until mediaTypesJsonArray.length()) {
                val mediaTypeStr = mediaTypesJsonArray.optString(i)
                if (mediaTypeStr == WebMediaType.Image.type) {
                    mimeTypes.add(WebMediaType.Image.getMimeType())
                } else if (mediaTypeStr == WebMediaType.Video.type) {
                    mimeTypes.add(WebMediaType.Video.getMimeType())
                } else {
                    _msgSender?.sendFailMsgToJS(func, ERR_CODE_INVALID_ARGUMENT)
                    return@runOnUiThread
                }
            }
            // acquireAuth defaults to true. When it is false, permission is only checked, not
            // requested: if hasPermissions reports missing grants the call fails in the else
            // branch, otherwise ensureFilePermissions still runs before picking.
            if (acquireAuth || PermissionHelper.hasPermissions(activity, getMediaPermissions())) {
                uiHandler.ensureFilePermissions(getMediaPermissions()) { granted ->
                    if (!granted) {
                        _msgSender?.sendFailMsgToJS(func)
                        return@ensureFilePermissions
                    }
                    // The picker yields a single uri, and a null uri is reported as failure.
                    uiHandler.chooseMedia(mimeTypes) { uri ->
                        if (uri == null) {
                            _msgSender?.sendFailMsgToJS(func)
                            return@chooseMedia
                        }
                        try {
                            val media = JSONObject()

                            // Width and height are added only when getImageInfo returns info;
                            // otherwise the entry carries just mediaType and tempFilePath.
                            media.put("mediaType", WebMediaUtils.getMediaType(activity, uri))
                            val imageInfo = WebMediaUtils.getImageInfo(activity, uri)
                            imageInfo?.let {
                                media.put("width", it.width)
                                media.put("height", it.height)
                            }

                            media.put("tempFilePath", CodecUtils.encodeContentUri(uri.toString()))
                            val medias = JSONArray()
                            // The reply always holds a one-element "medias" array, since the
                            // picker yields a single uri.
                            medias.put(media)
                            val toOutJson = JSONObject()
                            toOutJson.put("medias", medias)
                            Log.d(TAG, "handleOpenImageResultFromOverrideUrl: $toOutJson")
                            _msgSender?.sendSuccessMsg(func, toOutJson)
                        } catch (e: Exception) {
                            Log.e(TAG, "chooseMediaExt error!", e)
                            _msgSender?.sendFailMsgToJS(func)
                        }
                    }
                }
            } else {
                _msgSender?.sendFailMsgToJS(func)
            }

        } catch (e: Exception) {
            // This catch covers parsing and synchronous setup; errors while building the result
            // inside the picker callback are caught by the inner handler.
            Log.e(TAG, "chooseMediaExt error!", e)
            _msgSender?.sendFailMsgToJS("chooseMedia")
        }
    }
}

/**
 * Unlike the picker, this method is not posted to the UI thread: validation runs on the caller's
 * thread and the lookup runs on Dispatchers.IO. Any failure in decoding src or reading the file,
 * including a failed Result rethrown by getOrThrow, collapses to null through runCatching.
 */
fun LLWebJSBridge.getImageInfoExt(str: String) {
    try {
        val fromInJson = JSONObject(str)
        val func = fromInJson.optString("func")
        val src = fromInJson.optString("src")
        if (src.isBlank()) {
            _msgSender?.sendFailMsgToJS(func, ERR_CODE_INVALID_ARGUMENT)
            return
        }
        // coroutineScope and _mediaDownloader are copied to locals so the null check and the later
        // use see the same values. If either one is null, the call fails at once under func.
        val scope = coroutineScope
        val downloader = _mediaDownloader
        if (scope != null && downloader != null) {
            scope.launch(Dispatchers.IO) {
                val imageInfo = runCatching {
                    val filePathResult = CodecUtils.decodeUrl2Path(activity, src, downloader)
                    WebMediaUtils.getImageInfo(File(filePathResult.getOrThrow()))
                }.getOrNull()
                if (imageInfo != null) {
                    Log.d(TAG, "getImageInfo: $imageInfo")
                    _msgSender?.sendMediaInfo(func, WebMediaType.Image, imageInfo)
                } else {
                    _msgSender?.sendFailMsgToJS("getImageInfo")
                }
            }
        } else {
            _msgSender?.sendFailMsgToJS(func)
        }
    } catch (e: Exception) {
        Log.e(TAG, "getImageInfoExt error!", e)
        _msgSender?.sendFailMsgToJS("getImageInfo")
    }
}

/**
 * Follows the same flow as getImageInfoExt, but reads metadata with queryVideoInfo and reports it
 * as WebMediaType.Video.
 */
fun LLWebJSBridge.getVideoInfoExt(str: String) {
    try {
        val fromInJson = JSONObject(str)
        val src = fromInJson.optString("src")
        val func = fromInJson.optString("func")
        if (src.isBlank()) {
            _msgSender?.sendFailMsgToJS(func, ERR_CODE_INVALID_ARGUMENT)
            return
        }
        val scope = coroutineScope
        val downloader = _mediaDownloader
        if (scope != null && downloader != null) {
            scope.launch(Dispatchers.IO) {
                val videoInfo = runCatching {
                    val filePathResult = CodecUtils.decodeUrl2Path(activity, src, downloader)
                    WebMediaUtils.queryVideoInfo(activity, File(filePathResult.getOrThrow()))
                }.getOrNull()
                if (videoInfo != null) {
                    Log.d(TAG, "getVideoInfo: $videoInfo")
                    _msgSender?.sendMediaInfo(func, WebMediaType.Video, videoInfo)
                } else {
                    _msgSender?.sendFailMsgToJS("getVideoInfo")
                }
            }
        } else {
            _msgSender?.sendFailMsgToJS(func)
        }
    } catch (e: Exception) {
        Log.e(TAG, "getVideoInfoExt error!", e)
        _msgSender?.sendFailMsgToJS("getVideoInfo")
    }
}

/**
 * Only an "image" or "video" mediaType is accepted; anything else, including a missing field,
 * fails with ERR_CODE_INVALID_ARGUMENT after the url check. With acquireAuth false, every
 * permission from getMediaPermissions must already be granted. On API 33+ that list is empty, so
 * all() is true and the check passes.
 */
fun LLWebJSBridge.saveMediaToAlbumExt(str: String) {
    try {
        val fromInJson = JSONObject(str)
        val func = fromInJson.optString("func")
        val url = fromInJson.optString("url")
        val mediaType = fromInJson.optString("mediaType")
        val acquireAuth = fromInJson.optBoolean("acquireAuth", true)
        if (url.isBlank()) {
            _msgSender?.sendFailMsgToJS(func, ERR_CODE_INVALID_ARGUMENT)
            return
        }
        if (WebMediaType.Image.type == mediaType || WebMediaType.Video.type == mediaType) {
            if (!acquireAuth) {
                if (!getMediaPermissions().all {
                        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
                    }
                ) {
                    _msgSender?.sendFailMsgToJS(func)
                    return
                }
            }
            // After permission is granted, the save runs on Dispatchers.IO through
            // saveMediaToAlbum, which is passed func. If coroutineScope is null, the safe call
            // launches nothing and no reply is sent from here.
            uiHandler.ensureFilePermissions(getMediaPermissions()) {
                if (!it) {
                    _msgSender?.sendFailMsgToJS(func)
                } else {
                    val downloader = _mediaDownloader
                    if (downloader != null) {
                        coroutineScope?.launch(Dispatchers.IO) {
                            saveMediaToAlbum(downloader, activity, url, func, mediaType)
                        }
                    } else {
                        _msgSender?.sendFailMsgToJS(func)
                    }
                }
            }
        } else {
            _msgSender?.sendFailMsgToJS(func, ERR_CODE_INVALID_ARGUMENT)
        }

    } catch (e: Exception) {
        Log.e(TAG, "saveMediaToAlbumExt error!", e)
        _msgSender?.sendFailMsgToJS("saveMediaToAlbum")
    }
}

/**
 * Accepts mediaType "image" or "file" with a non-blank filePath. The path is decoded with
 * decodeContentUri and then passed to compressImage along with quality and mediaType. The upload
 * starts only when the returned file exists and is non-empty; otherwise the call fails under func.
 */
fun LLWebJSBridge.uploadFileToFAUExt(str: String) {
    try {
        Log.d(TAG, "uploadFileToFAU: $str")
        val fromInJson = JSONObject(str)
        val func = fromInJson.optString("func")
        val filePathStr = fromInJson.optString("filePath")
        val quality = fromInJson.optString("quality")
        val mediaType = fromInJson.optString("mediaType")
        if (filePathStr.isBlank() || !(mediaType == "image" || mediaType == "file")) {
            _msgSender?.sendFailMsgToJS(func, ERR_CODE_INVALID_ARGUMENT)
            return
        }
        val filePath = CodecUtils.decodeContentUri(filePathStr)
        val compressedFile = WebMediaUtils.compressImage(activity, filePath, quality, mediaType)
        if (compressedFile?.exists() == true && compressedFile.length() > 0) {
            val progressFunc = fromInJson.optString("progress")
            // Progress values pass through a Debouncer before being sent to the separate callback
            // named by "progress", as a map with the key "progress".
            val debouncer = object : Debouncer<Float>() {
                override fun actionToBeDebounced(param: Float) {
                    Log.d(TAG, "actionToBeDebounced: $param")
                    _msgSender?.sendSuccessMsg(progressFunc, mutableMapOf("progress" to param))
                }
            }
            // fileHandler is nullable; when it is null, the safe call skips the upload and no
            // reply is sent.
            fileHandler?.uploadFile(
                activity,
                compressedFile.absolutePath,
                object : LLWebUploadFileCallback {
                    override fun onResult(success: Boolean, errCode: Int, result: String) {
                        Log.d(TAG, "onResult: $success, errCode = $errCode, result = $result")
                        if (success) {
                            // On success, the result string from the callback is returned to JS as
                            // "url".
                            _msgSender?.sendSuccessMsg(func, mutableMapOf<String, String>().apply {
                                put("url", result)
                            })
                        } else {
                            _msgSender?.sendFailMsgToJS(func)
                        }
                        // The local file is deleted after either outcome, but only for images
                        // whose quality is not "original". For example, an image with quality
                        // "original", or any "file" upload, keeps its file.
                        if (WebMediaType.Image.type == mediaType && "original" != quality) {
                            val delete = compressedFile.delete()
                            Log.d(TAG, "onResult: delete $delete")
                        }
                    }

                    override fun onProgress(progress: Float) {
                        debouncer.call(progress)
                    }
                })
        } else {
            Log.e(TAG, "uploadFileToFAU file exception")
            _msgSender?.sendFailMsgToJS(func)
        }

    } catch (e: Exception) {
        Log.e(TAG, "uploadFileToFAUExt error!", e)
        _msgSender?.sendFailMsgToJS("uploadFileToFAU")
    }
}
