package com.galnotra.sdk.common.util

/**
 * 字符串工具
 */
object StringUtils {

    /**
     * 以 [separator] 连接 [list]，前后加 [prefix]、[postfix]
     */
    fun listJoin2String(list: List<*>, separator: String, prefix: String, postfix: String): String =
        list.joinToString(separator, prefix, postfix)
}
