/*
 * An Exception that carries an error code, its message, optional extra data and an optional cause.
 * toString shows the code, message and extra but not the cause.
 */
package com.galnotra.sdk.core.async

/**
 * 带错误码的通用异常，[extra] 为失败时的附加数据
 */
class GeneralException @JvmOverloads constructor(
    val errCode: Int,
    val errMsg: String,
    val extra: Any? = null,
    cause: Throwable? = null
) : Exception(errMsg, cause) {

    override fun toString(): String {
        return "GeneralException(errCode=$errCode, errMsg='$errMsg', extra=$extra)"
    }

}
