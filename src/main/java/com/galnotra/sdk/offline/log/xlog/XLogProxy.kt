/*
 * Implements XLogService by forwarding logging, zipping and zip upload to ParkLog. It also adds a
 * form upload that posts a zip file directly to a storage endpoint with OkHttp. init starts
 * ParkLog and then writes an init event under the LOG module. reportException writes the detail to
 * xlog and notifies LLHExceptionManager's callback once the level reaches the registered
 * threshold. Most paths catch and log exceptions instead of throwing, but the plain v/i/d/w/e
 * overloads and flush forward without a catch.
 */
package com.galnotra.sdk.offline.log.xlog

import android.content.Context

import com.galnotra.sdk.common.offline.log.LogModule
import com.galnotra.sdk.common.offline.log.OfflineLogContent
import com.galnotra.sdk.common.offline.log.OssPostObjectCredential
import com.galnotra.sdk.common.offline.log.XLogService
import com.galnotra.sdk.common.offline.log.XLogUploadCallback
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.exception.LLHExceptionManager
import com.galnotra.sdk.exception.LLHOfflineLogExceptionLevel
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.log.OnXLogUploadCallback
import com.galnotra.sdk.log.ParkLog

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

/**
 * XLogService 的代理实现：委托到 ParkLog。
 */
class XLogProxy : XLogService {

    private val tag = "XLogProxy"

    override fun init(context: Context) {
        try {
            ParkLog.init(context)
        } catch (e: Exception) {
            LLog.e(tag, "init exception", e)
        }
        // runCatching keeps a failure while writing the init event from escaping init, even after
        // ParkLog.init itself has failed and been logged.
        runCatching { ParkLog.i(LogModule.LOG.value, logInitContent()) }
    }

    override fun v(tag: String?, msg: String?) {
        ParkLog.v(tag, msg)
    }

    override fun i(tag: String?, msg: String?) {
        ParkLog.i(tag, msg)
    }

    override fun d(tag: String?, msg: String?) {
        ParkLog.d(tag, msg)
    }

    override fun w(tag: String?, msg: String?) {
        ParkLog.w(tag, msg)
    }

    override fun e(tag: String?, msg: String?) {
        ParkLog.e(tag, msg)
    }

    /**
     * Unlike the two-argument overloads, this one swallows exceptions from ParkLog without logging
     * them.
     */
    override fun e(tag: String?, msg: String?, tr: Throwable?) {
        try {
            ParkLog.e(tag, msg, tr)
        } catch (e: Exception) {
        }
    }

    override fun reportException(tag: String?, level: LLHOfflineLogExceptionLevel, module: String?, content: String?) {
        try {
            // 1) 先把明细打进 xlog
            e(tag, content)
            // 2) 达到注册级别时：通知注册的回调
            if (level >= LLHExceptionManager.registerLevel) {
                // The level check uses the level type's ordering, so levels below registerLevel
                // only reach xlog. When registerCallback is null, the check can pass and still
                // nobody is notified.
                LLHExceptionManager.registerCallback?.onNotify(level, module, content)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns ParkLog's zip file, or null when zipping throws.
     */
    override fun zipLog(context: Context, fileName: String?): File? {
        return try {
            ParkLog.zipLog(context, fileName)
        } catch (e: Exception) {
            LLog.e(tag, "zipLog exception", e)
            null
        }
    }

    override fun uploadZipLog(context: Context, uploadUrl: String?, fileName: String?, callback: XLogUploadCallback) {
        try {
            // Adapts ParkLog's OnXLogUploadCallback to the caller's XLogUploadCallback. If
            // ParkLog.uploadZipLog throws, the error is logged and the caller's callback is not
            // invoked.
            ParkLog.uploadZipLog(context, uploadUrl, fileName, object : OnXLogUploadCallback {
                override fun onUploadFinish(success: Boolean) {
                    callback.onUploadFinish(success)
                }
            })
        } catch (e: Exception) {
            LLog.e(tag, "uploadZipLog exception", e)
        }
    }

    override fun uploadZipLogByForm(
        context: Context,
        credential: OssPostObjectCredential,
        zipFile: File,
        callback: XLogUploadCallback
    ) {
        // Returns early without network I/O and reports false when the credential is incomplete or
        // the zip file does not exist.
        if (!credential.isComplete || !zipFile.exists()) {
            LLog.w(tag, "uploadZipLogByForm: invalid credential or missing zip")
            callback.onUploadFinish(false)
            return
        }

        // success stays false unless a response arrives with a 2xx code, so any exception while
        // building or sending the request reports failure.
        var success = false
        try {
            // The signed policy fields go in first and the file part goes last. Null credential
            // fields are sent as empty strings.
            val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", credential.objectKey ?: "")
                .addFormDataPart("OSSAccessKeyId", credential.ossAccessKeyId ?: "")
                .addFormDataPart("policy", credential.policy ?: "")
                .addFormDataPart("Signature", credential.signature ?: "")
                .addFormDataPart(
                    "file",
                    zipFile.name,
                    RequestBody.create("application/octet-stream".toMediaTypeOrNull(), zipFile)
                )

            val multipartBody = bodyBuilder.build()
            val request = Request.Builder()
                .url(credential.uploadHost ?: "")
                .post(multipartBody)
                .build()

            // execute() is synchronous, so this method blocks the calling thread until the upload
            // completes. use closes the response afterwards.
            OkHttpDefaults.defaultClient().newCall(request).execute().use { response ->
                success = response.isSuccessful
                LLog.i(tag, "uploadZipLogByForm: responseCode=${response.code}, success=$success")
            }
        } catch (e: Exception) {
            LLog.e(tag, "uploadZipLogByForm exception", e)
        }
        // The callback fires exactly once here, whether the upload succeeded, failed or threw an
        // Exception.
        callback.onUploadFinish(success)
    }

    override fun flush() {
        ParkLog.flush()
    }

    /**
     * Builds the init event text from OfflineLogContent using the local EVENT_LOG_INIT key.
     */
    private fun logInitContent(): String = OfflineLogContent.event(EVENT_LOG_INIT)

    private companion object {
        @Deprecated("Now use OfflineLogContent in :sdk")
        const val EVENT_LOG_INIT = "log_init"
    }
}
