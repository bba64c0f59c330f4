/*
 * Relays login, switch-account and token-invalid outcomes to the public observables as numbered
 * events. Login screens get an abort watcher. Aborting flags every live watcher and then sends the
 * failure, so a screen closing later can see it should not report a cancel.
 */
package com.galnotra.sdk.account.notification

import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 账号结果通知游戏（SDKObserver）：登录 / 切换账号的成功与失败（事件 3 / 6），token 失效（事件 59）
 */
object AccountNotification {

    private const val TAG = "AccountNotification"

    private const val EVENT_LOGIN = 3
    private const val EVENT_SWITCH_ACCOUNT = 6
    private const val EVENT_APP_TOKEN_INVALID = 59

    enum class LoginScene(val event: Int) {
        LOGIN(EVENT_LOGIN),
        SWITCH_ACCOUNT(EVENT_SWITCH_ACCOUNT),
    }

    /**
     * 记录 SDK 是否已中止登录（已通知过结果），界面关闭时据此不再通知取消
     */
    class LoginAbortWatcher internal constructor() {
        /**
         * Volatile so a flag set on one thread is seen by a screen reading it on another.
         */
        @Volatile
        var aborted: Boolean = false
            internal set
    }

    /**
     * Weak references let finished screens' watchers be collected without unregistering.
     */
    private val watchers = CopyOnWriteArrayList<WeakReference<LoginAbortWatcher>>()

    fun newLoginAbortWatcher(): LoginAbortWatcher {
        // Cleared references are pruned only here, when a new watcher is made.
        watchers.removeAll { it.get() == null }
        return LoginAbortWatcher().also { watchers.add(WeakReference(it)) }
    }

    fun notifyLoginSuccess(scene: LoginScene, user: User, loginType: LoginType) {
        LLog.d(TAG, "notifyLoginSuccess: $scene, ${user.appUid}, $loginType")
        val region: String? = user.userInfo?.userRegion
        // A missing region is sent as an empty string.
        Observables.getPublic().notifyCmd(scene.event, user.appUid, user.appToken, loginType, region ?: "")
    }

    fun notifyLoginFail(scene: LoginScene, loginType: LoginType, errCode: Int) {
        LLog.d(TAG, "notifyLoginFail: $scene, $loginType, $errCode")
        Observables.getPublic().notifyCmd(scene.event, false, loginType, errCode)
    }

    /**
     * SDK 中止了登录：通知失败，并标记所有进行中的登录界面
     */
    fun notifyLoginAborted(scene: LoginScene, loginType: LoginType, errCode: Int) {
        for (ref in watchers) {
            // Flags are set before the failure goes out.
            ref.get()?.aborted = true
        }
        notifyLoginFail(scene, loginType, errCode)
    }

    fun notifyAppTokenInvalid() {
        LLog.d(TAG, "notifyAppTokenInvalid")
        Observables.getPublic().notifyCmd(EVENT_APP_TOKEN_INVALID)
    }
}
