package com.galnotra.sdk.base.ext

/**
 * 两个参数都不为 null 时执行 [block]，否则返回 null
 */
inline fun <T1 : Any, T2 : Any, R> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}
