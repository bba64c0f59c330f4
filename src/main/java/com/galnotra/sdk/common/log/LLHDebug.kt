package com.galnotra.sdk.common.log

import com.galnotra.sdk.base.log.Console

/**
 * 调试开关：[debugMode] 跟随 SDK 的调试日志开关；[slsPretest] 打开 SLS 埋点的预校验
 */
object LLHDebug {

    @JvmStatic
    val debugMode: Boolean
        get() = Console.isDebug()

    @JvmStatic
    @Volatile
    var slsPretest: Boolean = false
}
