/*
 * Upload contract for web pages; the outcome comes back through the given callback.
 */
package com.galnotra.sdk.webkit

import androidx.activity.ComponentActivity

/**
 * 网页的文件上传能力
 */
interface LLWebFileAccessHandler {
    fun uploadFile(activity: ComponentActivity, filePath: String, callback: LLWebUploadFileCallback)
}
