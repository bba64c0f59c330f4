package com.galnotra.sdk.report.dap

/**
 * 发给各三方统计渠道的事件
 */
open class DapBaseEvent {
    /**
     * 事件参数
     */
    var params: Map<String, String>? = null
}
