/*
 * Second init step: starts each reporter by passing it the SDK context and this ad context.
 */
package com.galnotra.sdk.adkit.internal

import com.galnotra.sdk.common.util.LLog

/**
 * 初始化第二步：启动当前运行中的各渠道 SDK（同意协议之后）
 */
internal suspend fun startInitialStep2(adContext: AdContextImpl) {
    LLog.d("AdContextImpl", "initThirdChannel")
    adContext.invokeOnReporters { reporter ->
        reporter.start(adContext.mSDKContext, adContext)
    }
}
