package com.galnotra.sdk.base.ui

import android.content.Context
import android.os.SystemClock
import android.view.View
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.diagnostic.DiagnosticInfoProvider
import com.galnotra.sdk.common.diagnostic.DiagnosticXLogExporter

/**
 * 隐藏的诊断入口：在 [attach] 的 View 上快速连续点击 [TAP_COUNT] 次，弹出 SDK 诊断信息，
 * 可导出离线日志
 */
object DiagnosticDialogHelper {

    private const val TAP_COUNT = 5
    private const val TAP_WINDOW_MS = 2000L

    @JvmStatic
    fun attach(view: View) {
        val taps = LongArray(TAP_COUNT)
        var index = 0
        view.setOnClickListener { v ->
            val now = SystemClock.uptimeMillis()
            taps[index % TAP_COUNT] = now
            index++
            val oldest = taps[index % TAP_COUNT]
            if (index >= TAP_COUNT && now - oldest <= TAP_WINDOW_MS) {
                index = 0
                taps.fill(0L)
                show(v.context)
            }
        }
    }

    @JvmStatic
    fun show(context: Context) {
        val info = ServiceManager.getInstance().get(DiagnosticInfoProvider::class.java)?.getSDKInfo(context) ?: ""
        Alert.Builder(context)
            .setTitle("SDK Info")
            .setMessage(info)
            .setPositiveButton("Export log") { _, _ ->
                ServiceManager.getInstance().get(DiagnosticXLogExporter::class.java)?.export(context)
            }
            .setCancelButton()
            .show()
    }
}
