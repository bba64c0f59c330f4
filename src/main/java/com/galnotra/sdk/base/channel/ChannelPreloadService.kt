package com.galnotra.sdk.base.channel

/**
 * A channel's pre-download service: files the store fetched before the first start.
 */
interface ChannelPreloadService {
    fun isSupported(): Boolean

    fun queryFiles(): List<LLHPreloadFile>

    /**
     * Reports that the game is done with a file; a null fileId means every file.
     */
    fun markFinished(fileId: String? = null, success: Boolean)
}

/**
 * One pre-downloaded file.
 */
data class LLHPreloadFile(
    val fileId: String,
    val state: LLHPreloadState
)

enum class LLHPreloadState {
    DOWNLOADING,
    SUCCESS,
    FAILED
}
