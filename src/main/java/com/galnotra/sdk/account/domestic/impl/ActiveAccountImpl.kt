/*
 * Activates the account whose uid, token and login type were stored in AccountHelper, then builds
 * auto-login params for it. The request goes through the activate handler. A one-shot observer on
 * the internal observables turns the server reply into the callback result through the returned
 * task.
 */
package com.galnotra.sdk.account.domestic.impl

import com.galnotra.sdk.account.base.handler.ActivateHandler
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.account.base.observer.ActivateObserver
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.interfaces.account.ActiveAccountResult
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import org.json.JSONObject

/**
 * 激活注销中的账号（登录时返回 11030 的账号），成功后给出用该账号自动登录的参数
 */
class ActiveAccountImpl {

    fun activeAccount(callback: ResultCallback<ActiveAccountResult?, Unit>?): Task {
        callback ?: return EmptyTask
        val appUid = AccountHelper.activeAccountAppUid
        val appToken = AccountHelper.activeAccountAppToken
        // A uid of zero or below, or a null or empty token, means nothing is pending, so error
        // 40000011 is reported without a request.
        if (appUid <= 0 || appToken.isNullOrEmpty()) {
            callback.onComplete(CallResult.Error(40000011, "no account to activate", Unit))
            return EmptyTask
        }
        val loginType = AccountHelper.activeAccountLoginType
        val holder = ValueHolderTask(callback)
        val observer = object : ActivateObserver() {
            override fun onSuccess(params: Map<String, String>?, result: JSONObject?) {
                // Removed first on both paths so the observer handles a single reply.
                Observables.getInternal().deleteObserver(this)
                // The server may issue a new token for the activated account.
                val token = result?.optString("app_token").takeUnless { it.isNullOrEmpty() } ?: appToken
                // The stored uid and token are cleared only here; onFail leaves them in place.
                AccountHelper.clearActiveAccountAppUidAndToken()
                val loginParams = DomesticAutoLoginParams().also {
                    // The user keeps the original uid and login type read before the request.
                    it.user = User(appUid, token, loginType)
                }
                holder.value?.onComplete(CallResult.Success(ActiveAccountResult(loginParams)))
            }

            override fun onFail(errorCode: Int, result: JSONObject?, params: Map<String, String>?) {
                Observables.getInternal().deleteObserver(this)
                LLog.re(TAG, "activate fail: $errorCode")
                holder.value?.onComplete(CallResult.Error(errorCode, "", Unit))
            }
        }
        Observables.getInternal().addObserver(observer)
        HandlerFactory.get(ActivateHandler::class.java).activateAccount(
            mapOf("app_uid" to appUid.toString(), "app_token" to appToken)
        )
        return holder
    }

    companion object {
        private const val TAG = "ActiveAccountImpl"
    }
}
