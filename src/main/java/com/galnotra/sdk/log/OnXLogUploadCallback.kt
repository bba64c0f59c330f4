/*
 * Callback reporting whether a log archive upload ended successfully.
 */
package com.galnotra.sdk.log

/**
 * 日志压缩包上传结果
 */
interface OnXLogUploadCallback {
    fun onUploadFinish(success: Boolean)
}
