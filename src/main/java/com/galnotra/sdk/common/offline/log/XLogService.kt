/*
 * Contract for the offline log: it is initialised with a Context, takes tagged lines at each level
 * and exception reports, and can zip logs into a File to upload by URL or by form with an
 * OssPostObjectCredential.
 */
package com.galnotra.sdk.common.offline.log

import android.content.Context
import com.galnotra.sdk.exception.LLHOfflineLogExceptionLevel
import java.io.File

/**
 * 离线日志（xlog）服务
 */
interface XLogService {
    fun init(context: Context)
    fun v(tag: String?, msg: String?)
    fun d(tag: String?, msg: String?)
    fun i(tag: String?, msg: String?)
    fun w(tag: String?, msg: String?)
    fun e(tag: String?, msg: String?)
    fun e(tag: String?, msg: String?, tr: Throwable?)
    fun reportException(tag: String?, level: LLHOfflineLogExceptionLevel, module: String?, content: String?)
    fun zipLog(context: Context, fileName: String?): File?
    fun uploadZipLog(context: Context, uploadUrl: String?, fileName: String?, callback: XLogUploadCallback)

    /** The same upload for callers that only take the result (a lambda). */
    fun uploadZipLog(context: Context, uploadUrl: String?, fileName: String?, callback: com.galnotra.sdk.log.OnXLogUploadCallback) =
        uploadZipLog(context, uploadUrl, fileName, object : XLogUploadCallback {
            // Overriding onUploadFinish skips the default dispatch to onSuccess and onFail, so the
            // wrapped callback receives only the boolean.
            override fun onUploadFinish(success: Boolean) = callback.onUploadFinish(success)
        })
    fun uploadZipLogByForm(context: Context, credential: OssPostObjectCredential, zipFile: File, callback: XLogUploadCallback)
    fun flush()
}
