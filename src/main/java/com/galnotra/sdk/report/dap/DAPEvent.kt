/*
 * An event that holds only a name plus the inherited params; toString prints both.
 */
package com.galnotra.sdk.report.dap

/**
 * 普通事件；各渠道的实际事件名由配置映射
 */
class DAPEvent(val eventName: String?) : DapBaseEvent() {
    override fun toString(): String = "DAPEvent(eventName=$eventName, params=$params)"
}
