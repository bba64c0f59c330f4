/*
 * Converts between Android content URIs and the bridge scheme used by the web page, and turns a
 * URL from the page into a local file path. A bridge URL is mapped back to its content URI and
 * resolved by a content resolver query. Any other URL is handed to WebMediaDownloader, and the
 * downloaded file's absolute path is returned.
 */
package com.galnotra.sdk.webkit.media

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object CodecUtils {

    const val ANDROID_FILE_PROTOCOL = "content://"

    const val JS_FILE_PROTOCOL = "parkjsbridge://"

    fun encodeContentUri(url: String?): String {
        // Null or blank input yields an empty string rather than null, so callers always receive a
        // String.
        if (url.isNullOrBlank()) return ""
        if (url.startsWith(ANDROID_FILE_PROTOCOL)) {
            return url.replace(ANDROID_FILE_PROTOCOL, JS_FILE_PROTOCOL)
        }
        return url
    }

    fun decodeContentUri(url: String?): String {
        if (url.isNullOrBlank()) return ""
        if (url.startsWith(JS_FILE_PROTOCOL)) {
            return url.replace(JS_FILE_PROTOCOL, ANDROID_FILE_PROTOCOL)
        }
        return url
    }

    /**
     * Queries both the image and video DATA columns, then reads the one that matches the detected
     * media type. A null cursor from the query, or any exception, gives null.
     */
    fun uriToFile(context: Context, uri: Uri): File? {
        //解析文件路径
        return try {
            val type = WebMediaUtils.getMediaType(context, uri)
            val projection = arrayOf(
                MediaStore.Images.Media.DATA,
                MediaStore.Video.Media.DATA
            )
            context.contentResolver.query(uri, projection, null, null, null)
                ?.use { cursor ->
                    val column = when {
                        type == WebMediaType.Image -> {
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        }
                        type == WebMediaType.Video -> {
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                        }
                        else -> 0
                    }
                    cursor.moveToFirst()
                    val path = cursor.getString(column) ?: ""
                    return File(path)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun decodeUrl2Path(
        context: Context,
        url: String,
        mediaDownloader: WebMediaDownloader
    ): Result<String> {
        // A blank URL succeeds with an empty path instead of failing.
        if (url.isBlank()) return Result.success("")
        if (url.startsWith(JS_FILE_PROTOCOL)) {
            //解析文件路径
            val realUrl = Uri.parse(decodeContentUri(url))
            val file = uriToFile(context, realUrl)
            // A content URI that cannot be resolved still counts as success, with an empty path,
            // so only download errors reach the caller as failures.
            return if (file != null && file.path.isNotEmpty()) {
                Result.success(file.absolutePath)
            } else {
                Result.success("")
            }
        } else {
            val result = mediaDownloader.download(context, url)
            // The return inside each lambda exits decodeUrl2Path directly and carries the
            // download's success or failure through.
            return result.fold(
                onSuccess = {
                    return Result.success(it.file.absolutePath)
                },
                onFailure = {
                    return Result.failure(it)
                }
            )
        }
    }
}
