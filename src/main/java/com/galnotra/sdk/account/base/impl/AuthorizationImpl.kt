/*
 * Starts a third-party pre-login (authorization) for a login type and reports the collected login
 * info through a ResultCallback. Both public authorize overloads delegate to doAuthorize and turn
 * any thrown error into an Error(-1) result plus EmptyTask. doAuthorize validates inputs, sends
 * mobile login to MnoLoginManager, checks the plugin switch and config, and gets a strategy whose
 * listener answers through a ValueHolderTask. It then starts the re-auth action and returns a task
 * whose cancel acts on both the holder and the strategy.
 */
package com.galnotra.sdk.account.base.impl

import android.app.Activity
import android.os.Bundle
import android.util.Log

import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsImpl
import com.galnotra.sdk.account.login.mno.MnoLoginManager
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.cancellableTask

class AuthorizationImpl : IAuthorization {

    override fun authorize(activity: Activity?, loginType: LoginType?, callback: ResultCallback<AuthorizationParams, Unit>?): Task {
        return try {
            doAuthorize(activity, loginType, callback = callback)
        } catch (e: Throwable) {
            LLog.re(TAG, "authorize: fail", e)
            // A null exception message becomes an empty string; -1 separates unexpected throws
            // from the validation codes in doAuthorize.
            callback?.onComplete(CallResult.Error(-1, e.message ?: "", Unit))
            EmptyTask
        }
    }

    override fun authorize(activity: Activity, loginType: LoginType, action: Int, params: Bundle?, callback: ResultCallback<AuthorizationParams, Unit>?): Task {
        return try {
            doAuthorize(activity, loginType, action, params, callback)
        } catch (e: Throwable) {
            LLog.re(TAG, "authorize: fail", e)
            callback?.onComplete(CallResult.Error(-1, e.message ?: "", Unit))
            EmptyTask
        }
    }


    /**
     * Checks run in a fixed order, each reporting its own code and returning EmptyTask: missing
     * argument 40000011, disabled plugin 10020016, invalid config 10020017, no strategy 10020018.
     * With a null callback, only EmptyTask comes back and nothing is reported.
     */
    private fun doAuthorize(activity: Activity?, loginType: LoginType?, action: Int = 0, params: Bundle? = null, callback: ResultCallback<AuthorizationParams, Unit>?): Task {
        if (activity == null || loginType == null || callback == null) {
            callback?.onComplete(CallResult.Error(40000011, "authorization params error", Unit))
            return EmptyTask
        }
        if (LoginType.TYPE_MOBILE_LOGIN == loginType) {
            // Mobile login skips the plugin checks; MnoLoginManager gets the callback directly and
            // nothing cancellable is returned.
            MnoLoginManager.instance.preAuth(activity, callback)
            return EmptyTask
        }

        val pluginManager = LoginPluginManager.instance

        // 判断插件开关
        if (!pluginManager.isLoginEnabled(loginType)) {
            callback.onComplete(CallResult.Error(10020016, "$loginType disabled", Unit))
            return EmptyTask
        }

        // 判断配置是否合法
        if (!pluginManager.isLoginParamsValid(loginType)) {
            callback.onComplete(CallResult.Error(10020017, "$loginType invalid config", Unit))
            return EmptyTask
        }

        // The listener reads the callback only through callbackHolder.value, so the returned
        // task's cancel works on the same holder the listener uses.
        val callbackHolder = ValueHolderTask(callback)

        // 获取登录策略
        val strategy: BaseLoginStrategy = getLoginStrategy(activity, loginType, callbackHolder) ?: run {
            callback.onComplete(CallResult.Error(10020018, "$loginType no strategy", Unit))
            return EmptyTask
        }

        // 调起Pre登录
        strategy.startActionReAuth(action, params)

        return cancellableTask {
            callbackHolder.cancel()
            strategy.cancel()
        }
    }

    /**
     * Returns the strategy from LoginPluginManager, built with a listener that answers through
     * callbackHolder; the result may be null.
     */
    fun getLoginStrategy(
        activity: Activity?,
        loginType: LoginType,
        callbackHolder: ValueHolderTask<ResultCallback<AuthorizationParams, Unit>>
    ): BaseLoginStrategy? {
        val loginStrategy =
            LoginPluginManager.instance.getLoginStrategy(activity, loginType, object : BaseLoginStrategy.PreLoginListener {

                override fun onSuccess(errCode: Int, loginInfo: Map<String, String>?, strategy: BaseLoginStrategy?) {
                    Log.d(TAG, "onSuccess: $loginType, $loginInfo, $strategy, ${callbackHolder.value}")
                    // 回调鉴权成功
                    if (loginInfo != null && strategy != null) {
                        callbackHolder.value?.onComplete(
                            CallResult.Success(AuthorizationParamsImpl(loginInfo.toMutableMap(), strategy))
                        )
                    } else {
                        callbackHolder.value?.onComplete(
                            CallResult.Error(40000010, "strategy null", Unit)
                        )
                    }
                }

                override fun onFail(errCode: Int, info: Map<String, String>?, strategy: BaseLoginStrategy?) {
                    Log.d(TAG, "pre login fail: errCode = $errCode")

                    LLog.re(TAG, "pre login onFail: $errCode")

                    // 回调跳转鉴权失败
                    callbackHolder.value?.onComplete(
                        CallResult.Error(errCode, "", Unit)
                    )
                }
            })

         return loginStrategy
    }

    companion object {
        private const val TAG = "AuthorizationImpl"
    }
}
