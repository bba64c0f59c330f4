/*
 * Declares an asynchronous agreement-status lookup that returns a cancellable Task, a getter for
 * the cached agreement links and a setter for the user's choice. A suspend wrapper is added for
 * coroutine callers.
 */
package com.galnotra.sdk.compliance.useragreement

import android.content.Context
import com.galnotra.sdk.base.spi.WithDefault
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.suspendCall

/**
 * 用户协议服务
 */
@WithDefault(UserAgreementServiceImpl::class)
interface UserAgreementService {

    /**
     * 查询用户协议同意状态，结果在主线程回调
     */
    fun checkAgreementStatusAsync(context: Context, _callback: ResultCallback<UserAgreementStatus, Unit>): Task

    /**
     * 最近一次查询得到的协议链接，未查询时为 null
     */
    fun getUserAgreement(): UserAgreement?

    /**
     * 记录用户的选择并广播结果
     */
    fun setAgreementStatus(context: Context, status: UserAgreementStatus)
}

/**
 * 挂起直到协议状态查询完成
 */
suspend fun UserAgreementService.checkAgreementStatus(context: Context): UserAgreementStatus {
    // Bridges the callback API into a suspend call by passing suspendCall's callback straight to
    // checkAgreementStatusAsync.
    return suspendCall { callback -> checkAgreementStatusAsync(context, callback) }
}
