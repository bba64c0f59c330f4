/*
 * Splits a CallResult into onSuccess and onError by matching its Success and Error cases.
 */
package com.galnotra.sdk.core.async

/**
 * 将 [CallResult] 拆分成成功与失败两个回调
 */
abstract class SimpleResultCallback<T, E> : ResultCallback<T, E> {

    override fun onComplete(result: CallResult<T, E>) {
        when (result) {
            is CallResult.Success -> onSuccess(result.data)
            is CallResult.Error -> onError(result.errCode, result.errMsg, result.extra)
        }
    }

    abstract fun onSuccess(data: T)

    abstract fun onError(errCode: Int, errMsg: String, extra: E?)

}
