package com.galnotra.sdk.webkit.bridge

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.activity.ComponentActivity
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.media.CodecUtils
import com.galnotra.sdk.webkit.media.WebMediaDownloader
import com.galnotra.sdk.webkit.media.WebMediaType
import java.io.File

/**
 * 把 [url]（网页地址或 parkjsbridge:// 本地文件）存入系统相册（图片或视频），结果以 [func] 回给网页
 */
internal suspend fun LLWebJSBridge.saveMediaToAlbum(
    downloader: WebMediaDownloader,
    activity: ComponentActivity,
    url: String,
    func: String,
    mediaType: String
) {
    try {
        val path = CodecUtils.decodeUrl2Path(activity, url, downloader).getOrThrow()
        val file = File(path)
        if (path.isBlank() || !file.isFile) {
            _msgSender?.sendFailMsgToJS(func)
            return
        }
        val saved = insertToAlbum(activity, file, mediaType == WebMediaType.Video.type)
        if (saved != null) {
            _msgSender?.sendSuccessSimpleMsgToJS(func)
        } else {
            _msgSender?.sendFailMsgToJS(func)
        }
    } catch (e: Exception) {
        Log.e(TAG, "saveMediaToAlbum error!", e)
        _msgSender?.sendFailMsgToJS(func)
    }
}

private fun insertToAlbum(context: Context, file: File, isVideo: Boolean): Uri? {
    val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val ext = file.extension.lowercase()
    val mime = if (isVideo) "video/${if (ext.isEmpty()) "mp4" else ext}" else "image/${if (ext == "jpg" || ext.isEmpty()) "jpeg" else ext}"
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        put(MediaStore.MediaColumns.MIME_TYPE, mime)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.MediaColumns.RELATIVE_PATH, if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
        }
    }
    val resolver = context.contentResolver
    val uri = resolver.insert(collection, values) ?: return null
    return try {
        resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } } ?: throw IllegalStateException("no output stream")
        uri
    } catch (e: Exception) {
        resolver.delete(uri, null, null)
        null
    }
}
