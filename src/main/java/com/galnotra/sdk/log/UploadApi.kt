/*
 * Uploads a log archive with a single HTTP PUT on a new background thread and reports one success
 * flag.
 */
package com.galnotra.sdk.log

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * 把日志压缩包 PUT 到上传地址（通常是预签名地址），Content-MD5 为文件 MD5 的 Base64
 */
object UploadApi {

    private const val TAG = "UploadApi"

    /**
     * 在后台线程上传，结果（2xx 为成功）交给 callback
     */
    fun uploadFile(url: String, md5Base64: String, file: File, callback: OnXLogUploadCallback) {
        // Each call starts its own thread, and the callback runs on that thread, not the caller's.
        thread(name = "park-log-upload") {
            val success = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = "PUT"
                    conn.doOutput = true
                    conn.connectTimeout = 15000
                    conn.readTimeout = 30000
                    conn.setRequestProperty("Content-Type", "application/zip")
                    // An empty digest omits the header entirely.
                    if (md5Base64.isNotEmpty()) conn.setRequestProperty("Content-MD5", md5Base64)
                    // Fixed-length streaming sends Content-Length and avoids buffering the whole
                    // file in memory.
                    conn.setFixedLengthStreamingMode(file.length())
                    conn.outputStream.use { out -> file.inputStream().use { it.copyTo(out) } }
                    // Any 2xx counts as success; a 403, for example, gives false without an
                    // exception.
                    conn.responseCode in 200..299
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                // Malformed URLs, non-HTTP schemes, I/O errors and timeouts are all logged and
                // reported as false.
                ParkLog.e(TAG, "upload fail", e)
                false
            }
            callback.onUploadFinish(success)
        }
    }
}
