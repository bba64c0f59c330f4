/*
 * Bridges a callback-style API to a coroutine. The block starts the work with a callback and
 * returns a Task; Success resumes with the data, and Error throws a GeneralException with the same
 * code, message and extra. Cancelling the coroutine cancels the Task.
 */
@file:JvmName("ResulltCallbackCoroutineKt")

package com.galnotra.sdk.core.async

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 挂起直到 [block] 回调结果，成功时返回值，失败时抛出 [GeneralException]
 */
suspend fun <T, E> suspendCall(
    block: (ResultCallback<T, E>) -> Task
): T {
    return suspendCancellableCoroutine { cont ->
        val once = cont as? ContinuationOnce<T> ?: ContinuationOnce(cont)
        try {
            val task = block(object : ResultCallback<T, E> {
                override fun onComplete(result: CallResult<T, E>) {
                    when (result) {
                        is CallResult.Success -> {
                            once.resumeWith(Result.success(result.data))
                        }
                        is CallResult.Error -> {
                            once.resumeWith(
                                Result.failure(
                                    GeneralException(
                                        errCode = result.errCode,
                                        errMsg = result.errMsg,
                                        extra = result.extra
                                    )
                                )
                            )
                        }
                    }
                }
            })
            cont.invokeOnCancellation {
                task.cancel()
            }
        } catch (e: GeneralException) {
            once.resumeWith(Result.failure(e))
        } catch (e: Exception) {
            once.resumeWith(
                Result.failure(
                    GeneralException(
                        errCode = -1,
                        errMsg = e.message ?: "",
                        extra = null,
                        cause = e
                    )
                )
            )
        }
    }

}
