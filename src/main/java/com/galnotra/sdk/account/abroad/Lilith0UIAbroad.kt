/*
 * Entry points for changing, setting and resetting an abroad password and for checking an account,
 * each returning a Task. The password calls all go through resetPassAsync with a PassAction and a
 * params processor. They differ only in the action chosen and in how the caller's nullable
 * callback is wrapped to the non-null types that resetPassAsync and CheckHandler expect.
 */
package com.galnotra.sdk.account.abroad

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.abroad.handler.CheckHandler
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.base.pass.PassAction
import com.galnotra.sdk.account.base.pass.changePassProcessor
import com.galnotra.sdk.account.base.pass.passParamsProcessor
import com.galnotra.sdk.account.base.pass.resetPassAsync
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * 海外账号功能：密码的修改、设置、找回，账号检查
 */
object Lilith0UIAbroad {

    fun changePwd(activity: Activity?, params: ChangePassParams?, callback: ResultCallback<Unit?, Unit?>?): Task {
        // The password result is dropped: success becomes Unit and errors keep their code and
        // message. A null callback stays null.
        val passCallback = callback?.let { cb ->
            ResultCallback<PassResult, Unit> { result ->
                when (result) {
                    is CallResult.Success -> cb.onComplete(CallResult.Success(Unit))
                    is CallResult.Error -> cb.onComplete(CallResult.Error(result.errCode, result.errMsg, Unit))
                }
            }
        }
        return resetPassAsync(activity, params, PassAction.WITH_PASS, passCallback, changePassProcessor)
    }

    /**
     * 已登录用户设置密码
     */
    fun setPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult?, Unit?>?): Task {
        // With no code and a logged-in user, the password is set for that session. Otherwise a
        // code is used, so a code of "1234" gives WITH_CODE even when logged in.
        val action = if (params?.code.isNullOrBlank() && UserManager.getInstance().currentUser != null) {
            PassAction.WITH_LOGIN
        } else {
            PassAction.WITH_CODE
        }
        return resetPassAsync(activity, params, action, forward(callback), passParamsProcessor)
    }

    /**
     * 用验证码找回密码
     */
    fun forgetPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult?, Unit?>?): Task {
        return resetPassAsync(activity, params, PassAction.WITH_CODE, forward(callback), passParamsProcessor)
    }

    fun checkAccount(account: String?, callback: ResultCallback<CheckAccountResult?, Unit?>?): Task {
        // Wraps the callback only to change its types, and a null callback passes null.
        return CheckHandler().checkAccount(account, callback?.let { cb -> ResultCallback<CheckAccountResult, Unit> { cb.onComplete(it) } })
    }

    /**
     * Forwards results unchanged; the wrapper only bridges the nullable generic types.
     */
    private fun forward(callback: ResultCallback<PassResult?, Unit?>?): ResultCallback<PassResult, Unit>? =
        callback?.let { cb -> ResultCallback { cb.onComplete(it) } }
}
