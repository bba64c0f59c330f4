/*
 * Service contract with DiagnosticInfoProviderImpl as its @WithDefault implementation; getSDKInfo
 * accepts a null Context.
 */
package com.galnotra.sdk.common.diagnostic

import android.content.Context
import com.galnotra.sdk.base.spi.WithDefault

/**
 * 诊断信息：SDK 与设备的关键信息文本
 */
@WithDefault(DiagnosticInfoProviderImpl::class)
interface DiagnosticInfoProvider {
    fun getSDKInfo(context: Context?): String
}
