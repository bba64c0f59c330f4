/*
 * Each function sends one FunnelTrace event under the same module and keeps no state, so a begin
 * step with no matching finish shows only as a missing event. Null details and structs are sent as
 * empty strings, and numeric statuses as their decimal text.
 */
package com.galnotra.sdk.base.channel

import com.galnotra.sdk.base.report.FunnelTrace

/**
 * Funnel steps of the channel pre-download: query the channel's files, copy one, mark it done.
 * Status 0 means success, any other value failure.
 */
object ChannelPreloadFunnel {
    private const val MODULE = "channel_predownload_funnel"

    fun beginGetPredownloadInfo() {
        FunnelTrace.newAction(MODULE, "begin_get_predownload_info").report()
    }

    fun finishGetPredownloadInfo(status: Int, detail: String? = null) {
        FunnelTrace.newAction(MODULE, "finish_get_predownload_info")
            .putAttribute("status", status.toString())
            .putAttribute("detail", detail ?: "")
            .report()
    }

    fun beginCopyPredownload(fileName: String, structJson: String?) {
        FunnelTrace.newAction(MODULE, "begin_copy_predownload")
            .putAttribute("file_name", fileName)
            .putAttribute("struct", structJson ?: "")
            .report()
    }

    fun finishCopyPredownload(
        fileName: String,
        funnelStatus: Int,
        exceptionDetail: String? = null,
        structJson: String?
    ) {
        FunnelTrace.newAction(MODULE, "finish_copy_predownload")
            .putAttribute("file_name", fileName)
            .putAttribute("status", funnelStatus.toString())
            .putAttribute("detail", exceptionDetail ?: "")
            .putAttribute("struct", structJson ?: "")
            .report()
    }

    /**
     * success maps to status "0" and failure to "2", so this step never reports "1". A null
     * fileId, which markFinished reads as every file, is sent as an empty file_id.
     */
    fun deletePredownloadResource(fileId: String?, success: Boolean) {
        FunnelTrace.newAction(MODULE, "delete_predownload_resource")
            .putAttribute("file_id", fileId ?: "")
            .putAttribute("status", if (success) "0" else "2")
            .report()
    }
}
