/*
 * Every method has a default, so implementers override only what they need; onUploadFinish(false)
 * reaches onFail with an IllegalStateException.
 */
package com.galnotra.sdk.common.offline.log

/**
 * 日志上传结果。实现方可只关心 [onUploadFinish]，或分别处理 [onSuccess] / [onFail]
 */
interface XLogUploadCallback {
    fun onSuccess() {}

    fun onFail(throwable: Throwable) {}

    fun onUploadFinish(success: Boolean) {
        if (success) onSuccess() else onFail(IllegalStateException("log upload failed"))
    }
}
