/*
 * Service contract with DiagnosticXLogExporterImpl as its @WithDefault implementation; export
 * needs a non-null Context.
 */
package com.galnotra.sdk.common.diagnostic

import android.content.Context
import com.galnotra.sdk.base.spi.WithDefault

/**
 * 诊断日志导出：打包离线日志并分享
 */
@WithDefault(DiagnosticXLogExporterImpl::class)
interface DiagnosticXLogExporter {
    fun export(context: Context)
}
