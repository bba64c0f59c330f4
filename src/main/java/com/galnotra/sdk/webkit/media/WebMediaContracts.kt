package com.galnotra.sdk.webkit.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import androidx.activity.result.contract.ActivityResultContract

/**
 * 网页 <input type="file"> 的选择：按网页给出的参数打开选择器，返回选中的 Uri（取消时为空数组）
 */
class JSInputFileChooseContract : ActivityResultContract<WebChromeClient.FileChooserParams, Array<Uri>>() {

    override fun createIntent(context: Context, input: WebChromeClient.FileChooserParams): Intent =
        input.createIntent()

    override fun parseResult(resultCode: Int, intent: Intent?): Array<Uri> =
        WebChromeClient.FileChooserParams.parseResult(resultCode, intent) ?: emptyArray()
}

/**
 * 按 MIME 类型（多个以逗号分隔）选择一个媒体文件，取消时返回 null
 */
class UrlMediaChooseContract : ActivityResultContract<String, Uri?>() {

    override fun createIntent(context: Context, input: String): Intent {
        val mimeTypes = input.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        return Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            if (mimeTypes.size == 1) {
                type = mimeTypes[0]
            } else {
                type = "*/*"
                if (mimeTypes.isNotEmpty()) putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
            }
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
        if (resultCode == Activity.RESULT_OK) intent?.data else null
}
