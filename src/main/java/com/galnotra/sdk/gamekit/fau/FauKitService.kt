/*
 * Uploads one local file as a multipart form POST to the configured upload URL and reports the
 * resulting file URL through a callback. The file part is streamed by a private request body that
 * reports progress after each chunk it writes. The final result arrives once, from the OkHttp
 * enqueue callback. Parameter and URL failures are reported synchronously on the calling thread
 * before any request is made. Network, HTTP and parse failures arrive on OkHttp's thread.
 */
package com.galnotra.sdk.gamekit.fau

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.httpkit.OkHttpDefaults
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.source
import org.json.JSONObject

/**
 * FAU（文件上传服务）：把本地文件以表单 POST 到配置的 fau 地址（ConfigParmsInfo.fauUrl），
 * 表单字段 file（类型按文件头识别）与 cache_control；应答 JSON 的 data.url（或 url）为文件地址
 */
class FauKitService internal constructor() {

    companion object {
        private const val TAG = "FauKitService"
        /**
         * Callers can tell a rejected request (-400) from a network failure (-2) and an unusable
         * response (-1). An HTTP failure passes its status code instead.
         */
        const val ERR_PARAMS = -400
        const val ERR_NETWORK = -2
        const val ERR_UNKNOWN = -1
    }

    @JvmOverloads
    fun uploadFile(filePath: String, fileSize: Long, callback: FauResultCallback, config: FauConfig = FauConfig()) {
        val file = File(filePath)
        val uploadUrl = SDKConfig.configParams.fauUrl
        // A positive fileSize must match the file's length exactly. Zero or a negative value skips
        // the size check, so fileSize 0 accepts any existing regular file. Directories and missing
        // paths fail here.
        if (!file.isFile || (fileSize > 0 && file.length() != fileSize) || uploadUrl.isNullOrBlank()) {
            callback.onResult(false, ERR_PARAMS, "invalid file or upload url: $filePath")
            return
        }
        // If the sniffed type string cannot be parsed, the media type is null and the file part is
        // sent without a Content-Type.
        val mediaType = FauContentSniffer.sniff(file).toMediaTypeOrNull()
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, ProgressBody(file, mediaType, callback))
        config.cacheControl?.let { builder.addFormDataPart("cache_control", it) }
        // Extra fields are appended after cache_control in map iteration order. A key equal to
        // file or cache_control adds a second part rather than replacing the first.
        config.ext?.forEach { (k, v) -> builder.addFormDataPart(k, v) }
        // Request.Builder.url throws IllegalArgumentException for anything that is not an http or
        // https URL.
        val request = try {
            Request.Builder().url(uploadUrl).post(builder.build()).build()
        } catch (e: Exception) {
            callback.onResult(false, ERR_PARAMS, "invalid upload url: $uploadUrl")
            return
        }
        OkHttpDefaults.sdkServerClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LLog.w(TAG, "upload $filePath failed", e)
                callback.onResult(false, ERR_NETWORK, e.message ?: "network error")
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // Read before the status check, so a failed response still reports its body
                    // text.
                    val body = it.body?.string().orEmpty()
                    if (!it.isSuccessful) {
                        callback.onResult(false, it.code, body)
                        return
                    }
                    // Prefers a non-empty data.url and otherwise uses the top-level url. optString
                    // returns an empty string for a missing key, so a response with neither falls
                    // to ERR_UNKNOWN with the raw body.
                    val url = runCatching {
                        val json = JSONObject(body)
                        json.optJSONObject("data")?.optString("url")?.takeIf { u -> u.isNotEmpty() }
                            ?: json.optString("url")
                    }.getOrNull()
                    if (url.isNullOrEmpty()) {
                        callback.onResult(false, ERR_UNKNOWN, body)
                    } else {
                        // Success uses code 0 and puts the file URL in the message slot.
                        callback.onResult(true, 0, url)
                    }
                }
            }
        })
    }

    private class ProgressBody(
        private val file: File,
        private val type: MediaType?,
        private val callback: FauResultCallback
    ) : RequestBody() {
        override fun contentType(): MediaType? = type

        /**
         * A known length lets the multipart body compute its total size, so the upload carries
         * Content-Length instead of using chunked encoding.
         */
        override fun contentLength(): Long = file.length()

        override fun writeTo(sink: BufferedSink) {
            // Clamping to 1 avoids a division by zero. An empty file reads -1 at once, so it
            // reports no progress at all.
            val total = file.length().coerceAtLeast(1)
            var written = 0L
            file.source().use { source ->
                while (true) {
                    // Reads up to 8192 bytes straight into the sink's buffer. For example, a
                    // 20000-byte file reports about 0.41, 0.82 and then 1.0.
                    val read = source.read(sink.buffer, 8192)
                    if (read == -1L) break
                    written += read
                    // Flushing each chunk before reporting makes the fraction follow bytes passed
                    // on to the connection, not bytes still held in the buffer.
                    sink.flush()
                    callback.onProgress(written.toFloat() / total)
                }
            }
        }
    }
}
