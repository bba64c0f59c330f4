/*
 * Checks whether an email-style account exists on the server and whether it has an app uid and a
 * password, and reports the answer as a CheckAccountResult. checkAccount stores the caller's
 * callback in the inherited callback field, registers mCheckObserver and then asks
 * CheckAccountHandler to send the request. The observer's success or fail method later reads that
 * same field to complete the call. Both observer methods unregister the observer first, so each
 * registration delivers at most one answer.
 */
package com.galnotra.sdk.account.abroad.handler

import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.account.base.handler.CheckAccountHandler
import com.galnotra.sdk.account.base.observer.CheckAccountObserver
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import org.json.JSONObject

class CheckHandler : BaseAccountImpl<CheckAccountResult, Unit>() {
    companion object {
        private const val TAG = "CheckHandler"
    }

    /**
     * The observer is shared by every call on this handler and always reports through whatever
     * callback was stored most recently.
     */
    private val mCheckObserver: CheckAccountObserver = object : CheckAccountObserver() {
        override fun checkSuccess(
            cmd: Int,
            errCode: Int,
            requestAttr: Map<String, String>?,
            response: JSONObject?,
        ) {
            try {
                Observables.getInternal().deleteObserver(this)
                if (null == response) {
                    LLog.re(TAG, "response is null")
                    return
                }
                LLog.reportTraceDebugLog(TAG, response.toString())
                // A missing key counts as false, so a response without either flag yields
                // CheckAccountResult(false, false).
                val hasAppUid = if (response.has("has_app_uid")) {
                    response.getBoolean("has_app_uid")
                } else {
                    false
                }

                val hasPassword = if (response.has("has_pass")) {
                    response.getBoolean("has_pass")
                } else {
                    false
                }
                callback?.let {
                    val result = CheckAccountResult(hasAppUid, hasPassword)
                    it.onComplete(CallResult.Success(result))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun checkFail(
            cmd: Int,
            errCode: Int,
            requestAttr: Map<String, String>?,
            response: JSONObject?,
        ) {
            try {
                LLog.reportTraceDebugLog(TAG, "errCode = $errCode")
                Observables.getInternal().deleteObserver(this)
                // Code 903 is not passed on as an error: it becomes a success with both flags
                // false. Every other code is forwarded as an Error with an empty message.
                if (errCode == 903) {
                    callback?.let {
                        val result = CheckAccountResult(false, false)
                        it.onComplete(CallResult.Success(result))
                    }
                } else {
                    callback?.onComplete(
                        CallResult.Error(
                            errCode,
                            "",
                            Unit,
                        ),
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns a ValueHolderTask wrapping the callback. A null callback means no request is sent
     * and nothing is reported. An account that is blank or has no "@" gets error 40000006
     * synchronously, without any server call.
     */
    fun checkAccount(
        account: String?,
        callback: ResultCallback<CheckAccountResult, Unit>?,
    ): Task {
        val task: ValueHolderTask<ResultCallback<CheckAccountResult, Unit>> = ValueHolderTask(callback)
        callback?.let {
            // A second call made before the first one answers replaces this field, so the earlier
            // caller is never completed.
            this.callback = it
            if (!account.isNullOrBlank() && account.contains("@")) {
                // The observer is registered before the request goes out so that it is already
                // listening when the response is dispatched.
                Observables.getInternal().addObserver(mCheckObserver, 0)
                HandlerFactory.get(CheckAccountHandler::class.java).checkAccount(account, 0)
            } else {
                it.onComplete(
                    CallResult.Error(
                        40000006,
                        "",
                        Unit,
                    ),
                )
            }
        }
        return task
    }
}
