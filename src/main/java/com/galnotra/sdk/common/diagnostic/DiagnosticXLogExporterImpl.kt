/*
 * Exports offline logs by zipping them through XLogFactory. The zip file is turned into a content
 * URI by LilithShareProvider, using the authority packageName + ".lilith_file_provider", and
 * handed to a system share chooser. A null zip result shows a failure toast instead.
 */
package com.galnotra.sdk.common.diagnostic

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.offline.log.XLogFactory
import com.galnotra.sdk.provider.LilithShareProvider

class DiagnosticXLogExporterImpl : DiagnosticXLogExporter {

    override fun export(context: Context) {
        // The elvis branch runs only when zipLog returns null, because also returns its non-null
        // receiver.
        XLogFactory.instance.zipLog(context, "park_log")?.also {
            shareFile(context, LilithShareProvider.getUriForFile(context, context.packageName + ".lilith_file_provider", it)!!)
        } ?: Toasts.show(context, "导出离线日志失败")
    }

    /**
     * 分享文件
     * @param activity
     * @param uri       文件uri，必须和包名相匹配
     */
    private fun shareFile(activity: Context, uri: Uri) {
        try {
            // 构建intent
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "application/zip"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // 添加读写权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The ClipData carries the same URI so that the read-permission flag covers it for the
            // receiving app.
            intent.clipData = ClipData.newUri(activity.contentResolver, "share_file", uri)
            val intent5 = Intent.createChooser(intent, "分享文件")
            // 处理链式返回 需要在 intent5 上继续添加读写权限
            intent5.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(intent5)
        } catch (e: Exception) {
            // Exceptions from building or starting the chooser are only printed; the user sees no
            // toast in that case.
            e.printStackTrace()
        }
    }
}
