/*
 * Extension helpers on Context that find the hosting Activity by unwrapping ContextWrapper layers,
 * reach that Activity's window decor view, and put plain text on the system clipboard.
 */
package com.galnotra.sdk.base.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.view.View

/**
 * 获取 [Activity]
 *
 * 会从 [ContextWrapper] 自动获取
 */
fun Context.getActivity(): Activity? {
    // Recurses through baseContext until an Activity appears; a chain that ends in any other
    // Context, such as the application context, yields null.
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.getActivity()
        else -> null
    }
}

/**
 * 获取根 [View]
 */
fun Context.getDecorView(): View? {
    val activity = this.getActivity()
    return activity?.window?.decorView
}

/**
 * 拷贝文字到剪切板
 * @return 是否拷贝成功
 */
fun Context.copyToClipboard(text: CharSequence, label: CharSequence? = null): Boolean {
    // 获取剪切板
    val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // False only when the clipboard service is missing or is not a ClipboardManager.
    return if (clipboardManager != null) {
        clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text))
        true
    } else {
        // 找不到
        false
    }
}
