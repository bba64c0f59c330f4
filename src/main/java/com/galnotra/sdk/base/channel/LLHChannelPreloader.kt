/*
 * Forwards preload file operations to the ChannelPreloadService registered for the currently
 * active channel, and records the start and end of queries and copies through
 * ChannelPreloadFunnel. queryFiles, the two mark calls and isSupported resolve that service
 * through getActivePreloadService, while copyToDir works only through the content resolver. A
 * missing service or a thrown error is logged and turned into an empty list, false, a failed
 * Result or a plain return instead of being propagated. Funnel finish events use status 0 on
 * success and 2 on failure.
 */
package com.galnotra.sdk.base.channel

import android.net.Uri

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog

import java.io.File

import org.json.JSONObject

/**
 * 渠道包预下载接口
 */
internal object LLHChannelPreloader {

    private const val TAG = "LLHChannelPreloader"

    fun queryFiles(): List<LLHPreloadFile> {
        // Without a service, no funnel events are recorded at all.
        val channel = getActivePreloadService() ?: run {
            LLog.w(TAG, "queryFiles >>> no active preload service")
            return emptyList()
        }
        return try {
            // Once begun, each path below ends with a finish event: 2 with a reason when the
            // channel is unsupported or an exception is thrown, and 0 after filtering.
            ChannelPreloadFunnel.beginGetPredownloadInfo()
            if (!channel.isSupported()) {
                LLog.i(TAG, "queryFiles >>> preload not supported by channel $channel")
                ChannelPreloadFunnel.finishGetPredownloadInfo(
                    2,
                    "preload not supported by channel $channel"
                )
                return emptyList()
            }
            val files = channel.queryFiles()
            // Files in FAILED state are dropped; e.g. three files with one FAILED return two.
            files.filter {
                val filtered = it.state == LLHPreloadState.FAILED
                if (filtered) LLog.d(TAG, "queryFiles >>> filter failed file, fileId=${it.fileId}")
                !filtered
            }.also {
                ChannelPreloadFunnel.finishGetPredownloadInfo(0)
            }
        } catch (t: Throwable) {
            LLog.w(TAG, "queryFiles >>> error", t)
            ChannelPreloadFunnel.finishGetPredownloadInfo(
                2, t.message ?: t.toString()
            )
            emptyList()
        }
    }

    /**
     * Copies the content at fileUri into dir/fileName and returns the new file. It must run off
     * the main thread and refuses to overwrite an existing file.
     */
    fun copyToDir(
        dir: File,
        fileName: String,
        fileUri: Uri
    ): Result<File> {
        var structJson: String? = null
        var partialFile: File? = null
        return try {
            // This check runs before the funnel begin event, so a main-thread call leaves no
            // funnel record.
            if (AppUtils.isMainThread) {
                val error = IllegalStateException("unsupported call from UI thread")
                LLog.w("ChannelPreload", "copyToDir >>> call on ui thread!")
                return Result.failure(error)
            }
            structJson = JSONObject().apply {
                put("dir", dir.absolutePath)
                put("fileName", fileName)
                put("fileUri", fileUri.toString())
            }.toString()
            ChannelPreloadFunnel.beginCopyPredownload(fileName, structJson)
            val context = SDKConfig.context ?: run {
                LLog.w("ChannelPreload", "copyToDir >>> context is null")
                ChannelPreloadFunnel.finishCopyPredownload(
                    fileName = fileName,
                    funnelStatus = 2,
                    exceptionDetail = "context is null",
                    structJson = structJson
                )
                return Result.failure(IllegalStateException("context is null"))
            }
            val destFile = File(dir, fileName)
            // The existence check comes before partialFile is set, so the catch block never
            // deletes a file that was already there.
            if (destFile.exists()) {
                LLog.w(TAG, "copyToDir >>> destFile exists, destFile=$destFile")
                ChannelPreloadFunnel.finishCopyPredownload(
                    fileName = fileName,
                    funnelStatus = 2,
                    exceptionDetail = "destFile exists",
                    structJson = structJson
                )
                return Result.failure(IllegalStateException("destFile exists"))
            }
            partialFile = destFile
            // The output file is opened only after the input stream opens. When openInputStream
            // returns null, no destination file has been created and nothing needs deleting.
            context.contentResolver.openInputStream(fileUri)?.use {
                destFile.outputStream().use { output -> it.copyTo(output) }
            } ?: run {
                // This path records a failed finish event before returning.
                LLog.w(TAG, "copyToDir >>> openInputStream is null, fileUri=$fileUri")
                ChannelPreloadFunnel.finishCopyPredownload(
                    fileName = fileName,
                    funnelStatus = 2,
                    exceptionDetail = "fileUri open failed!",
                    structJson = structJson
                )
                return Result.failure(IllegalArgumentException("fileUri open failed!"))
            }
            // Clearing partialFile after a full copy keeps the catch block from deleting a
            // finished file.
            partialFile = null
            ChannelPreloadFunnel.finishCopyPredownload(
                fileName = fileName,
                funnelStatus = 0,
                structJson = structJson
            )
            Result.success(destFile)
        } catch (t: Throwable) {
            LLog.w(TAG, "copyToDir >>> error, fileUri=$fileUri", t)
            // Removes a partly written destination file when the copy or a later step throws.
            partialFile?.delete()
            ChannelPreloadFunnel.finishCopyPredownload(
                fileName = fileName,
                funnelStatus = 2,
                exceptionDetail = t.message ?: t.toString(),
                structJson = structJson
            )
            Result.failure(t)
        }
    }

    fun markFileFinished(
        fileId: String,
        success: Boolean
    ) {
        val channel = getActivePreloadService() ?: run {
            LLog.w(TAG, "markFileFinished >>> no active preload service, fileId=$fileId, success=$success")
            return
        }
        // If markFinished throws, the funnel delete event is not recorded and the error is only
        // logged.
        kotlin.runCatching {
            channel.markFinished(fileId, success)
            ChannelPreloadFunnel.deletePredownloadResource(fileId, success)
        }.onFailure {
            LLog.w(TAG, "markFileFinished >>> error, fileId=$fileId, success=$success", it)
        }
    }

    fun markAllFileFinished(
        success: Boolean
    ) {
        val channel = getActivePreloadService() ?: run {
            LLog.w(TAG, "markFileFinished >>> no active preload service, success=$success")
            return
        }
        kotlin.runCatching {
            // Marks every file at once, so the funnel event gets a null file id.
            channel.markFinished(success = success)

            // 回传漏斗埋点
            ChannelPreloadFunnel.deletePredownloadResource(null, success)
        }.onFailure {
            LLog.w(TAG, "markFileFinished >>> error, success=$success", it)
        }
    }

    fun isSupported(): Boolean {
        val channel = getActivePreloadService() ?: run {
            LLog.i(TAG, "isSupported >>> no active preload service")
            return false
        }
        // A channel that throws while checking is treated as unsupported.
        return kotlin.runCatching {
            channel.isSupported()
        }.getOrElse {
            LLog.w(TAG, "isSupported >>> error", it)
            false
        }
    }

    /**
     * Looks up the service by the active channel's preload name. No active channel, no registered
     * service, or any thrown error all give null.
     */
    private fun getActivePreloadService(): ChannelPreloadService? {
        return try {
            val activeChannel = ChannelServiceFactory.getInstance().getActiveChannelType() ?: run {
                LLog.d(TAG, "getActivePreloadService >>> no active channel type")
                return null
            }
            ServiceManager.getInstance()[ChannelPreloadService::class.java, activeChannel.toPreloadName()]
                .also {
                    if (it == null) {
                        LLog.d(TAG, "getActivePreloadService >>> service not found for ${activeChannel.channelName}")
                    } else {
                        LLog.d(TAG, "getActivePreloadService >>> activeChannel=$activeChannel")
                    }
                }
        } catch (t: Throwable) {
            LLog.w(TAG, "getActivePreloadService >>> error", t)
            null
        }
    }
}
