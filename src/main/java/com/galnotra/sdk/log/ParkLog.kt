/*
 * Routes app logging through XLog and packs the logs for upload. init installs a global setup with
 * the LogIntercept token mask and a printer that writes date-named files under park/log in the
 * external files dir. The v, i, d, w and e calls then log under a per-call tag. zipLog archives
 * that folder to park/<fileName>.zip, and uploadZipLog, given the same fileName, sends that
 * archive to UploadApi.
 */
package com.galnotra.sdk.log

import android.content.Context
import android.util.Log
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.XLog
import com.elvishew.xlog.flattener.ClassicFlattener
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator
import java.io.File

object ParkLog {
    private const val TAG = "ParkLog"
    private const val PATH = "/park/log"
    /**
     * 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms; the clean strategy deletes log files whose last
     * modification is older than that.
     */
    private const val MAX_CLEAN_TIME = 1000L * 60L * 60L * 24L * 7L /*7days*/

    fun init(context: Context) {
        try {
            val logConfig = LogConfiguration.Builder()
                .logLevel(Int.MIN_VALUE)
                .tag("LILITH_OFFLOG_")
                .addInterceptor(LogIntercept())
                .build()

            // This literal must match PATH, because zipLog packs the folder named by PATH.
            val filePrinter = FilePrinter.Builder("${context.getExternalFilesDir(null)?.absolutePath}/park/log")
                .fileNameGenerator(DateFileNameGenerator())
                .flattener(ClassicFlattener())
                .cleanStrategy(FileLastModifiedCleanStrategy(MAX_CLEAN_TIME))
                .build()

            XLog.init(logConfig, filePrinter)
        } catch (throwable: Exception) {
            Log.w(TAG, throwable.message.toString())
        }
    }

    fun flush() {
    }

    fun v(tag: String?, msg: String?) {
        try {
            // tag(tag).build() makes a one-off logger whose tag replaces the default for this
            // message only. With the same catch-and-warn pattern in every method, an Exception
            // from XLog never reaches the caller.
            XLog.tag(tag).build().v(msg)
        } catch (throwable: Exception) {
            Log.w(TAG, throwable.message.toString())
        }
    }

    fun i(tag: String?, msg: String?) {
        try {
            XLog.tag(tag).build().i(msg)
        } catch (throwable: Exception) {
            Log.w(TAG, throwable.message.toString())
        }
    }

    fun d(tag: String?, msg: String?) {
        try {
            XLog.tag(tag).build().d(msg)
        } catch (throwable: Exception) {
            Log.w(TAG, throwable.message.toString())
        }
    }

    fun w(tag: String?, msg: String?) {
        try {
            XLog.tag(tag).build().w(msg)
        } catch (throwable: Exception) {
            Log.w(TAG, throwable.message.toString())
        }
    }

    fun e(tag: String?, msg: String?) {
        try {
            XLog.tag(tag).build().e(msg)
        } catch (throwable: Exception) {
            Log.w(TAG, throwable.message.toString())
        }
    }

    fun e(tag: String?, msg: String?, tr: Throwable?) {
        try {
            XLog.tag(tag).build().e(msg, tr)
        } catch (throwable: Exception) {
            Log.w(TAG, throwable.message.toString())
        }
    }

    fun zipLog(context: Context, fileName: String?): File? {
        d(TAG, "zipLog, fileName = $fileName")
        // The archive sits in park, outside the park/log folder being packed, so it is not packed
        // into itself.
        val zipFilePath =
            "${context.getExternalFilesDir(null)?.absolutePath}/park/$fileName.zip"
        return with(File(zipFilePath)) {
            if (exists())
                delete()

            return@with try {
                XLogUtils.zipFolder("${context.getExternalFilesDir(null)?.absolutePath}${PATH}", zipFilePath)
            } catch (e: Exception) {
                ParkLog.e(TAG, "zip file exception", e)
                // null tells the caller the archive could not be built; zipFolder also returns
                // null for a blank path.
                null
            }
        }
    }

    fun uploadZipLog(context: Context, uploadUrl: String?, fileName: String?, callback: OnXLogUploadCallback) {
        try {
            d(TAG, "uploadZipLog, uploadUrl = $uploadUrl, fileName = $fileName")

            if (uploadUrl.isNullOrBlank()) {
                callback.onUploadFinish(success = false)
                return
            }
            val uploadFile = File("${context.getExternalFilesDir(null)?.absolutePath}/park/${fileName}.zip")
            if (!uploadFile.exists()) {
                e(TAG, "file non exist")
                callback.onUploadFinish(success = false)
                return
            }

            // The file's MD5 is sent as Base64, or as an empty string if hashing failed. If
            // anything in this method throws, only a warning is logged and the callback gets no
            // call.
            UploadApi.uploadFile(uploadUrl, XLogUtils.getFileMD5Byte(uploadFile), uploadFile, callback)
        } catch (throwable: Exception) {
            Log.w(TAG, throwable.message.toString())
        }
    }
}
