/*
 * Models the outcome of an asynchronous call as either Success holding data or Error holding a
 * code, a message and an optional extra. Both type parameters are covariant, so a Success fits any
 * error type.
 */
package com.galnotra.sdk.core.async

/**
 * 调用结果
 */
sealed class CallResult<out T, out E> {

    /**
     * 调用成功
     */
    class Success<T>(val data: T) : CallResult<T, Nothing>() {
        override fun toString(): String {
            return "Success(data=$data)"
        }
    }

    /**
     * 调用失败
     */
    class Error<E>(val errCode: Int, val errMsg: String, val extra: E?) : CallResult<Nothing, E>() {
        override fun toString(): String {
            return "Error(errCode=$errCode, errMsg='$errMsg', extra=$extra)"
        }
    }

    fun isSuccess(): Boolean {
        return this is Success
    }

    /**
     * Returns null for an Error, and also for a Success whose data is null.
     */
    fun getOrNull(): T? {
        return (this as? Success<T>)?.data
    }

}
