/*
 * Checks a server error code against a fixed set: 107 gives true, 108 gives false.
 */
package com.galnotra.sdk.common.util

/**
 * 服务端错误码的分类
 */
object ErrorUtils {

    /** 登录态（app token）非法或失效的错误码 */
    private val TOKEN_INVALID_CODES = setOf(107, 11025)

    @JvmStatic
    fun isTokenInvalidError(errCode: Int): Boolean = errCode in TOKEN_INVALID_CODES
}
