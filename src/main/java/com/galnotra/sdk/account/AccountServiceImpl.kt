/*
 * Exposes the SDK's account features through one singleton that implements the login, bind,
 * account activation, verification-code and account service interfaces. Most calls go straight to
 * a helper. Login, bind, activation and code sending go to the instances held in fields.
 * Authorization goes to a new AuthorizationImpl per call, and user and role lookups go to
 * UserManager. The password, account-check and cancellation calls go to the abroad or domestic UI
 * classes inside a try block, so a thrown exception is logged and turned into EmptyTask instead of
 * reaching the caller.
 */
package com.galnotra.sdk.account

import android.app.Activity
import android.os.Bundle

import com.galnotra.sdk.account.abroad.Lilith0UIAbroad
import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.base.impl.AuthorizationImpl
import com.galnotra.sdk.account.base.impl.BindImpl
import com.galnotra.sdk.account.base.impl.SendCodeImpl
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.domestic.Lilith0UIDomestic
import com.galnotra.sdk.account.domestic.impl.ActiveAccountImpl
import com.galnotra.sdk.account.interfaces.account.ActiveAccountResult
import com.galnotra.sdk.account.interfaces.account.BindFailResult
import com.galnotra.sdk.account.interfaces.account.IActiveAccount
import com.galnotra.sdk.account.interfaces.account.IBind
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.login.LoginImpl
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager

object AccountServiceImpl : ILogin, IBind, IActiveAccount, ISendCode, AccountService {

    private const val TAG = "AccountService"

    /**
     * loginImpl refers to the LoginImpl object itself. The other three helpers are constructed
     * once here and reused by every call on this singleton.
     */
    private val loginImpl = LoginImpl
    private val bindImpl = BindImpl()
    private val activeAccountImpl = ActiveAccountImpl()
    private val sendCodeImpl = SendCodeImpl()

    /**
     * Returns the account name of the current user's TYPE_LILITH_LOGIN or TYPE_MOBILE_LOGIN link.
     * It returns an empty string when there is no current user, when the matching login type is
     * not linked, or when anything in the lookup throws.
     */
    override fun getLilithBindAccount(): String {
        LLog.d(TAG, "getLilithBindAccount")
        return try {
            val user = UserManager.getInstance().getCurrentUser()
                ?: return ""
            // Foreign builds read the email bound to a TYPE_LILITH_LOGIN account, and other builds
            // read the bound phone of a TYPE_MOBILE_LOGIN account. For example, a domestic user
            // whose login types lack TYPE_MOBILE_LOGIN gets "" even when bindPhone holds a number.
            if (SDKConfig.isForeign()) {
                if (
                    user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN)
                ) {
                    user.userInfo.bindEmail
                } else {
                    ""
                }
            } else {
                if (user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN)
                ) {
                    user.userInfo.bindPhone
                } else {
                    ""
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Any exception from the Weibo setup is logged and swallowed, so the caller gets no signal
     * that it failed.
     */
    override fun initWeibo(activity: Activity?) {
        try {
            LLog.d(TAG, "initWeibo")
            Lilith0UIDomestic.initWeibo(activity)
        } catch (e: Exception) {
            LLog.re(TAG, "initWeibo: fail $e")
        }
    }

    /**
     * The order of the list comes entirely from LoginOrderManager; this method adds no filtering
     * or sorting.
     */
    override fun getAvailableLoginTypes(): List<LoginType?> {
        return LoginOrderManager.getOrderedThirdPartyLoginTypes()
    }

    override fun getCurrentUser(): User? {
        return UserManager.getInstance().getCurrentUser()
    }

    override fun getAutoLoginUser(): User? {
        return UserManager.getInstance().getAutoLoginUser()
    }

    override fun getCachedLoginUsers(): List<User?> {
        return UserManager.getInstance().getCachedLoginUsers()
    }

    override fun getCurrentRoleInfo(): RoleInfo? {
        return UserManager.getInstance().getRoleInfo()
    }

    override fun isForbiddenLoginOrRegister(): Boolean {
        return SDKConfig.getConfigParams().isForbiddenLoginOrRegister()
    }

    override fun cancelAccount(
        name: String?,
        id: String?,
        callback: ResultCallback<Unit?, Unit?>?
    ): Task {
        // A non-null callback is passed through onMainThread before being handed on, and a null
        // one stays null. If the domestic UI call throws, the failure is only logged and the
        // caller gets EmptyTask, with no result delivered by this method.
        return try {
            LLog.d(TAG, "cancelAccount, name = $name, id = $id")
            Lilith0UIDomestic.cancelAccount(
                name,
                id, if (callback != null) callback.onMainThread() else null
            )
        } catch (e: Exception) {
            LLog.re(TAG, "cancelAccount: fail $e")
            EmptyTask
        }
    }

    override fun authorize(
        activity: Activity?,
        loginType: LoginType?,
        callback: ResultCallback<AuthorizationParams?, Unit?>?
    ): Task {
        // A fresh AuthorizationImpl is built for each request, so no authorization state carries
        // over between calls through this object.
        return AuthorizationImpl().authorize(activity, loginType, callback)
    }

    override fun authorize(
        activity: Activity,
        loginType: LoginType,
        action: Int,
        params: Bundle?,
        callback: ResultCallback<AuthorizationParams?, Unit?>?
    ): Task {
        // This overload passes the action code and the optional Bundle through unchanged to the
        // same kind of fresh AuthorizationImpl.
        return AuthorizationImpl().authorize(activity, loginType, action, params, callback)
    }

    override fun changePwd(
        activity: Activity?,
        params: ChangePassParams?,
        callback: ResultCallback<Unit?, Unit?>?
    ): Task {
        // Uses the same wrapping as cancelAccount, but goes to the abroad UI class. The params are
        // written to the debug log as their string form.
        return try {
            LLog.d(TAG, "changePwd, params = $params")
            Lilith0UIAbroad.changePwd(
                activity,
                params, if (callback != null) callback.onMainThread() else null
            )
        } catch (e: Exception) {
            LLog.re(TAG, "changePwd: fail $e")
            EmptyTask
        }
    }

    override fun setPwd(
        activity: Activity?,
        params: PassParams?,
        callback: ResultCallback<PassResult?, Unit?>?
    ): Task {
        // Same pattern as changePwd. The PassResult reaches the caller only through the wrapped
        // callback.
        return try {
            LLog.d(TAG, "setPwd, params = $params")
            Lilith0UIAbroad.setPwd(
                activity,
                params, if (callback != null) callback.onMainThread() else null
            )
        } catch (e: Exception) {
            LLog.re(TAG, "setPwd: fail $e")
            EmptyTask
        }
    }

    override fun forgetPwd(
        activity: Activity?,
        params: PassParams?,
        callback: ResultCallback<PassResult?, Unit?>?
    ): Task {
        // Same pattern as setPwd, routed to the forgotten-password flow of the abroad UI class.
        return try {
            LLog.d(TAG, "forgetPwd, params = $params")
            Lilith0UIAbroad.forgetPwd(
                activity,
                params, if (callback != null) callback.onMainThread() else null
            )
        } catch (e: Exception) {
            LLog.re(TAG, "forgetPwd: fail $e")
            EmptyTask
        }
    }

    override fun checkAccount(
        account: String?,
        callback: ResultCallback<CheckAccountResult?, Unit?>?
    ): Task {
        return try {
            // Unlike the password calls, nothing is logged before the call, only when it throws.
            Lilith0UIAbroad.checkAccount(account, if (callback != null) callback.onMainThread() else null)
        } catch (e: Exception) {
            LLog.re(TAG, "checkAccount: fail $e")
            EmptyTask
        }
    }

    override fun presetReqParams(map: Map<String, String>?) {
        // A null or empty map is ignored, so setPresetData for the ACCOUNT type is only reached
        // with at least one entry.
        if (map != null && !map.isEmpty()) {
            PresetDataManager.setPresetData(LLHLogPresetDataType.ACCOUNT, map)
        }
    }

    override fun isLoginValid(loginType: LoginType): Boolean {
        return LoginPluginManager.getInstance().isLoginValid(loginType)
    }

    /**
     * Activation, bind, login and code sending have no try block here, so whatever those helpers
     * throw propagates to the caller.
     */
    override fun activeAccount(callback: ResultCallback<ActiveAccountResult?, Unit>?): Task {
        return activeAccountImpl.activeAccount(callback)
    }

    override fun bind(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<Unit?, BindFailResult?>?
    ): Task {
        return bindImpl.bind(activity, params, callback)
    }

    override fun loginOrRegister(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<User?, ExtraInfo?>?
    ): Task {
        return loginImpl.loginOrRegister(
            activity,
            params,
            callback
        )
    }

    override fun sendCode(
        account: String?,
        type: SendCodeType,
        scene: SendCodeScene,
        callback: ResultCallback<SendCodeResult?, SendCodeResult?>?
    ): Task {
        return sendCodeImpl.sendCode(account, type, scene, callback)
    }

    override fun sendCodeByUid(
        appId: String?,
        appUid: String?,
        type: SendCodeType,
        scene: SendCodeScene,
        callback: ResultCallback<SendCodeResult?, SendCodeResult?>?
    ): Task {
        // Same helper as sendCode, but addresses the target by appId and appUid instead of an
        // account string.
        return sendCodeImpl.sendCodeByUid(appId, appUid, type, scene, callback)
    }
}
