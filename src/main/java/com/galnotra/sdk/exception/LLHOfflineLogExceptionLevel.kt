/*
 * Four levels whose declaration order, INFO < WARN < ERROR < FATAL, defines how they compare.
 */
package com.galnotra.sdk.exception

/**
 * 离线日志异常级别，按严重程度递增（可比较）
 */
enum class LLHOfflineLogExceptionLevel {
    INFO,
    WARN,
    ERROR,
    FATAL
}
