package com.galnotra.sdk.gamekit.fau

/**
 * FAU 上传结果（成功时 msg 为文件地址，失败时为原因）与进度（0..1）
 */
interface FauResultCallback {
    fun onResult(result: Boolean, errCode: Int, msg: String)

    fun onProgress(progress: Float)
}
