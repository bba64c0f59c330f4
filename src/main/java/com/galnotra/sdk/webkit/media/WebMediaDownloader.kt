package com.galnotra.sdk.webkit.media

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 下载网页给出的媒体地址到 cacheDir/web_media（同一地址复用已下载的文件）
 */
class WebMediaDownloader {

    class Downloaded(val url: String, val file: File)

    suspend fun download(context: Context, url: String): Result<Downloaded> = withContext(Dispatchers.IO) {
        runCatching {
            val dir = File(context.cacheDir, "web_media").apply { mkdirs() }
            val ext = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
                .takeIf { it.isNotEmpty() && it.length <= 5 }
            val target = File(dir, md5(url) + (ext?.let { ".$it" } ?: ""))
            if (!target.isFile || target.length() == 0L) {
                val conn = URL(url).openConnection() as HttpURLConnection
                try {
                    conn.connectTimeout = 15_000
                    conn.readTimeout = 30_000
                    val code = conn.responseCode
                    if (code !in 200..299) throw IllegalStateException("download $url: HTTP $code")
                    val tmp = File(dir, target.name + ".tmp")
                    conn.inputStream.use { input -> tmp.outputStream().use { input.copyTo(it) } }
                    if (!tmp.renameTo(target)) throw IllegalStateException("download $url: rename failed")
                } finally {
                    conn.disconnect()
                }
            }
            Downloaded(url, target)
        }
    }

    private fun md5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
