/*
 * by lazy creates one XLogProxy on first access, synchronized by default.
 */
package com.galnotra.sdk.common.offline.log

import com.galnotra.sdk.offline.log.xlog.XLogProxy

/**
 * 离线日志服务的唯一实例（由 xlog 实现）
 */
object XLogFactory {

    val instance: XLogService by lazy { XLogProxy() }
}
