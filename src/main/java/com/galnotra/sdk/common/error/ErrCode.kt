/*
 * JvmName lets Java call ErrCodeKt.getErrCode; a SocketTimeoutException, being an IOException,
 * maps to -2, and a NullPointerException maps to -1.
 */
@file:JvmName("ErrCodeKt")

package com.galnotra.sdk.common.error

import com.galnotra.sdk.core.async.GeneralException

import java.io.IOException

/**
 * 异常的错误码：[GeneralException] 取其错误码，网络异常（[IOException]）为 -2，其他为 -1
 */
fun getErrCode(e: Throwable): Int {
    return when (e) {
        is GeneralException -> e.errCode
        is IOException -> -2
        else -> -1
    }
}
