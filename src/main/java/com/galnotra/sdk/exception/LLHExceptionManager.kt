/*
 * Holds two process-wide volatile settings: the minimum level to report, FATAL by default, and an
 * optional callback.
 */
package com.galnotra.sdk.exception

/**
 * 异常通知的注册处：级别不低于 [registerLevel] 的异常交给 [registerCallback]
 */
object LLHExceptionManager {

    @JvmStatic
    @Volatile
    var registerLevel: LLHOfflineLogExceptionLevel = LLHOfflineLogExceptionLevel.FATAL

    @JvmStatic
    @Volatile
    var registerCallback: LLHExceptionCallback? = null

}
