package com.galnotra.sdk.webkit

/**
 * 文件上传结果与进度（0..1）
 */
interface LLWebUploadFileCallback {
    fun onResult(success: Boolean, errCode: Int, result: String)

    fun onProgress(progress: Float)
}
