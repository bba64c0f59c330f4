/*
 * Offers two domestic account features from a stateless singleton. Weibo setup just asks the login
 * plugin manager for a strategy. Cancellation validates its input and registers a one-shot
 * observer on the internal observables. It then has the delete-account handler send the request,
 * and the observer reports through the task returned to the caller.
 */
package com.galnotra.sdk.account.domestic

import android.app.Activity
import com.galnotra.sdk.account.base.handler.DeleteAccountHandler
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.base.observer.DeleteAccountObserver
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import org.json.JSONObject

/**
 * 国内账号功能：微博 SDK 初始化、注销账号
 */
object Lilith0UIDomestic {

    private const val TAG = "Lilith0UIDomestic"

    /**
     * 创建微博登录策略即完成其 SDK 初始化（分享前需要）；未接入微博时不做任何事
     */
    fun initWeibo(activity: Activity?) {
        // The strategy is only logged; no reference to it is kept here.
        val strategy = LoginPluginManager.instance.getLoginStrategy(activity, LoginType.TYPE_WEIBO_LOGIN, null)
        LLog.d(TAG, "initWeibo: strategy = $strategy")
    }

    /**
     * 注销当前用户，需要实名信息（姓名、证件号）
     */
    fun cancelAccount(name: String?, id: String?, callback: ResultCallback<Unit?, Unit?>?): Task {
        // With no callback nothing is sent and an empty task is returned.
        callback ?: return EmptyTask
        val user = UserManager.getInstance().currentUser
        // A missing current user, or a name or id that is null, empty or only whitespace, fails at
        // once with error 40000011.
        if (user == null || name.isNullOrBlank() || id.isNullOrBlank()) {
            callback.onComplete(CallResult.Error(40000011, "params cannot be null, please check", Unit))
            return EmptyTask
        }
        val holder = ValueHolderTask(callback)
        val observer = object : DeleteAccountObserver() {
            override fun onSuccess(params: Map<String, String>?, result: JSONObject?) {
                // Each path removes the observer before reporting, so it fires for one result and
                // is not left registered.
                Observables.getInternal().deleteObserver(this)
                holder.value?.onComplete(CallResult.Success(Unit))
            }

            override fun onFail(errorCode: Int, result: JSONObject?, params: Map<String, String>?) {
                Observables.getInternal().deleteObserver(this)
                holder.value?.onComplete(CallResult.Error(errorCode, "", Unit))
            }
        }
        Observables.getInternal().addObserver(observer)
        // Surrounding whitespace is trimmed, so an id of " 12 " is sent as "12".
        HandlerFactory.get(DeleteAccountHandler::class.java).deleteAccount(
            mapOf(
                "app_uid" to user.appUid.toString(),
                "app_token" to user.appToken,
                "name" to name.trim(),
                "id_card" to id.trim(),
            )
        )
        return holder
    }
}
