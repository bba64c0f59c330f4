/*
 * Reacts to protocol results whose error code marks the app token as invalid, and leads the user
 * back to login. For a failure that belongs to the current user, or that cannot be attributed to
 * another user, onComplete marks the token invalid, turns off auto login and cancels the
 * compliance heartbeat. Then, unless the command is 1 or 8, it either notifies through
 * AccountNotification in UI-less mode or brings the game activity forward and shows a re-login
 * alert. The alert field is shared by the alert code, the login observer that dismisses it on a
 * later successful login, and onDestroy, which also unregisters that observer.
 */
package com.galnotra.sdk.account

import android.app.Activity
import android.os.Bundle

import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.base.observer.LoginObserver
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.ErrorUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.ComplianceService
import com.galnotra.sdk.lifecycle.SDKUIState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

import org.json.JSONObject

class ValidateAppTokenFailListener : BaseProtoHandler.ProtoResultListener {

    /**
     * Main.immediate runs a launched block at once when already on the main thread, instead of
     * posting it.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main.immediate)

    private val loginObserver = object : LoginObserver() {
        override fun onSuccess(errCode: Int, request: Map<String, String?>?, data: JSONObject?) {
            alert?.dismiss()
        }
    }

    /**
     * Registered at construction; onDestroy is what removes it again.
     */
    init {
        Observables.getInternal().addObserver(loginObserver)
    }

    override fun onComplete(
        cmd: Int,
        requestAttrs: Map<String, String?>?,
        extra: Bundle?,
        bSuccess: Boolean,
        errCode: Int,
        data: JSONObject?,
        result: JSONObject?
    ) {
        if (ErrorUtils.isTokenInvalidError(errCode)) {
            // 获取当前验证失败的appUid
            val appUid: Long? = when (cmd) {
                // Commands 7, 320 and 321 read only app_uid. Other commands prefer player_id and
                // fall back to app_uid only when player_id is absent. A present but non-numeric
                // player_id such as "abc" gives null without trying app_uid. A null uid then skips
                // the current-user check below.
                7, 320, 321 -> {
                    requestAttrs?.get("app_uid")?.toLongOrNull()
                }
                else -> {
                    val appUidStr = requestAttrs?.get("player_id") ?: requestAttrs?.get("app_uid")
                    appUidStr?.toLongOrNull()
                }
            }
            
            LLog.d("validate app token fail, cmd=$cmd, appUid=$appUid")
            
            // 验证失败的不是当前用户时忽略
            val curUser = UserManager.getInstance().getCurrentUser()
            // The failure is ignored only when both a current user and a parsed uid exist and
            // differ, e.g. current 100 and failing 200. With no current user, the cleanup below
            // still runs.
            if (curUser != null && appUid != null && curUser!!.getAppUid() != appUid) {
                LLog.w("", "validate app token fail, appUid=$appUid, currentUser=" + curUser!!.getAppUid())
                return
            }
            if (curUser != null) {
                curUser.setTokenInvalid(true)
            }
            // These steps come before the command 1/8 return, so every accepted failure stops auto
            // login and the heartbeat even when no prompt follows.
            AutoLoginUtil.disableAutoLogin()
            val cs: ComplianceService? = ServiceManager.getInstance().get(ComplianceService::class.java)
            cs?.cancelHeartBeat()

            // 命令1和8不提示重新登录
            if (cmd == 1 || cmd == 8) return

            if (SDKConfig.isWithoutUI()) {
                AccountNotification.notifyAppTokenInvalid()
                return
            }

            // Leaves the SDK screens first. If returnToGameActivity reports false, every SDK
            // activity is finished so the alert can attach to what remains.
            uiScope.launch {
                val isReturned = SDKUIState.getInstance().returnToGameActivity()
                if (!isReturned) {
                    SDKUIState.getInstance().finishAllSdkActivities()
                }

                showAlertPreferGameActivity()
            }

        }
    }

    private var alert: Alert? = null

    private var showAlertJob: Job? = null
    /**
     * Does nothing while an alert is already showing. Otherwise it cancels any earlier wait, so
     * repeated failures leave at most one pending job. The job waits up to timeoutMs (2000 ms by
     * default) for the game activity, falls back to the top activity, and shows nothing if neither
     * is usable.
     */
    private suspend fun showAlertPreferGameActivity(timeoutMs: Long = 2_000L) {
        alert?.takeIf { it.isShowing() }?.let { return }

        showAlertJob?.cancel()

        showAlertJob = uiScope.launch {
            var a = awaitValidGameActivity(timeoutMs)
            if (a == null) {
                a = SDKUIState.getInstance().getTopActivity()
            }

            if (isActivityValid(a)) {
                showAlert(a!!)
            }
        }
    }

    private fun showAlert(activity: Activity) {
        alert?.takeIf { it.isShowing() }?.let { return }
        // With setCancelable(false) and setDismissOnClick(false), the alert stays up after the
        // button is pressed. The dismiss listener clears the field so a later failure can show a
        // new one.
        alert = Alert.Builder(activity)
            .setCancelable(false)
            .setDismissOnClick(false)
            .setMessage(R.string.lilith_sdk_account_token_invalid)
            .setPositiveButton(R.string.lilith_sdk_login_again) { _, _ ->
                reLogin(activity)
            }
            .setOnDismissListener {
                alert = null
            }.show()
    }

    private suspend fun awaitValidGameActivity(timeoutMs: Long): Activity? {
        // Takes the first non-null game activity that is alive and is still the state's current
        // value when checked. Returns null if none arrives within the timeout.
        return withTimeoutOrNull(timeoutMs) {
            val a = SDKUIState.getInstance().getGameActivityState().filterNotNull().first { a ->
                isActivityValid(a) &&
                        SDKUIState.getInstance().getGameActivityState().value === a
            }
            a
        }
    }

    private fun isActivityValid(activity: Activity?): Boolean {
        if (activity == null) {
            return false
        }
        if (activity.isFinishing) {
            return false
        }
        return !activity.isDestroyed
    }

    private fun reLogin(activity: Activity) {
        //disable auto login
        AutoLoginUtil.disableAutoLogin()

        // show auto login UI
        AccountNavigator.showAutoLogin(activity, true)
    }

    /**
     * Cancelling the job before dismissing means a wait still in progress ends without showing an
     * alert.
     */
    fun onDestroy() {
        Observables.getInternal().deleteObserverByClass(loginObserver)
        showAlertJob?.cancel()
        showAlertJob = null
        alert?.dismiss()
        alert = null
    }
}
