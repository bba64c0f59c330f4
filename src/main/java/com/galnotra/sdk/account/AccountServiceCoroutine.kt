/*
 * Wraps callback-style account operations as suspend extension functions. Each wrapper calls
 * suspendCall, which hands it a callback, and forwards that callback with the caller's arguments
 * to the interface method of the same name. The suspending call then returns whatever suspendCall
 * produces from that callback.
 */
package com.galnotra.sdk.account

import android.app.Activity
import android.os.Bundle
import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.interfaces.account.ActiveAccountResult
import com.galnotra.sdk.account.interfaces.account.IActiveAccount
import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.account.IBind
import com.galnotra.sdk.account.interfaces.account.ICancelAccount
import com.galnotra.sdk.account.interfaces.account.ICheckAccount
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.account.IPassword
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.suspendCall

/**
 * 账号服务 suspend 方法
 */
suspend fun ISendCode.sendCode(
    account: String,
    type: SendCodeType,
    scene: SendCodeScene
): SendCodeResult =
    suspendCall { callback ->
        sendCode(account, type, scene, callback)
    }

/**
 * Targets the account by app ID and app user ID instead of an account string.
 */
suspend fun ISendCode.sendCodeByUid(
    appId: String,
    appUid: String,
    type: SendCodeType,
    scene: SendCodeScene
): SendCodeResult =
    suspendCall { callback ->
        sendCodeByUid(appId, appUid, type, scene, callback)
    }

suspend fun ICheckAccount.checkAccount(account: String): CheckAccountResult =
    suspendCall { callback ->
        checkAccount(account, callback)
    }


/**
 * A call with only activity and loginType resolves to this overload, because Kotlin prefers the
 * candidate that needs no default arguments.
 */
suspend inline fun IAuthorization.authorize(
    activity: Activity,
    loginType: LoginType
): AuthorizationParams = suspendCall { callback ->
    authorize(activity, loginType, callback)
}

/**
 * This overload is reached when action or bundle is given. Any that are left out default to 0 and
 * null.
 */
suspend inline fun IAuthorization.authorize(
    activity: Activity,
    loginType: LoginType,
    action: Int = 0,
    bundle: Bundle? = null
): AuthorizationParams =
    suspendCall { callback ->
        authorize(activity, loginType, action, bundle, callback)
    }

/**
 * Declared inline, so this wrapper's body is expanded at each call site.
 */
suspend inline fun ILogin.loginOrRegister(
    activity: Activity,
    loginParams: IAccountParams
): User = suspendCall { callback ->
    loginOrRegister(activity, loginParams, callback)
}

/**
 * No return type is declared, so the result type is inferred from suspendCall, as it is for
 * cancelAccount and changePwd.
 */
suspend fun IBind.bind(
    activity: Activity,
    params: IAccountParams
) = suspendCall { callback ->
    bind(activity, params, callback)
}

suspend fun IActiveAccount.activeAccount(): ActiveAccountResult =
    suspendCall { callback ->
        activeAccount(callback)
    }

suspend fun ICancelAccount.cancelAccount(
    name: String,
    id: String
) = suspendCall { callback -> cancelAccount(name, id, callback) }


suspend fun IPassword.setPwd(
    activity: Activity,
    params: PassParams
): PassResult =
    suspendCall { callback ->
        setPwd(activity, params, callback)
    }

suspend fun IPassword.changePwd(
    activity: Activity,
    params: ChangePassParams
) = suspendCall { callback ->
    changePwd(activity, params, callback)
}

/**
 * Takes the same PassParams as setPwd and also yields a PassResult.
 */
suspend fun IPassword.forgetPwd(
    activity: Activity,
    params: PassParams
): PassResult =
    suspendCall { callback ->
        forgetPwd(activity, params, callback)
    }
