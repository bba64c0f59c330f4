package com.galnotra.sdk.base.ui.text

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import com.galnotra.sdk.base.ui.Toasts

/**
 * 依次拼接，保留各段的样式
 */
fun concat(vararg parts: CharSequence?): CharSequence {
    return TextUtils.concat(*parts.map { it ?: "" }.toTypedArray())
}

/**
 * 整段可点击的文字，点击时复制到剪贴板并提示
 */
fun makeLinkSpannable(text: String): CharSequence {
    val span = SpannableString(text)
    span.setSpan(LinkSpan(onClickListener = View.OnClickListener { v -> copyToClipboard(v.context, text) }),
        0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return span
}

private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    Toasts.show(context, text)
}
