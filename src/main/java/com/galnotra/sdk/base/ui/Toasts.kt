package com.galnotra.sdk.base.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * 短提示，可在任意线程调用
 */
object Toasts {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(context: Context, @StringRes textRes: Int) {
        show(context, context.getStringOrNull(textRes))
    }

    /**
     * 空文案不显示
     */
    @JvmStatic
    fun show(context: Context, text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        val appContext = context.applicationContext ?: context
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show() }
        }
    }
}
