/*
 * Process-wide store where each put replaces the earlier message for that code.
 */
package com.galnotra.sdk.common.error

import java.util.concurrent.ConcurrentHashMap

/**
 * 服务端返回的错误文案，按错误码保存最近一次的文案
 */
object ServerErrorMsg {

    private val messages: MutableMap<Int, String> = ConcurrentHashMap()

    /**
     * null 文案不保存
     */
    @JvmStatic
    fun put(code: Int, msg: String?) {
        // ConcurrentHashMap throws on null values, and skipping null also keeps any older message
        // for the code.
        if (msg != null) {
            messages[code] = msg
        }
    }

    @JvmStatic
    operator fun get(code: Int): String? {
        return messages[code]
    }
}
