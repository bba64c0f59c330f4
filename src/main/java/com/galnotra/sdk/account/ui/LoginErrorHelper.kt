/*
 * Turns a failed login into UI and exactly one follow-up path: silence, an SDK-wide abort, a
 * toast, an alert, a switch-account dialog, an activation dialog or the bind page.
 * handleLoginError checks the error in a fixed order, so a code that appears in several lists is
 * handled by the first check that matches. getLoginErrorTips builds the message used by those
 * paths. The activation dialog and the bind page report later failures back through
 * handleLoginError, so a retried login can end in any of the same outcomes. The only shared state
 * is hideSwitchBtn and the params handed to LoginBindActivity.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.loginbind.LoginBindActivity
import com.galnotra.sdk.account.ui.loginbind.LoginBindPageArguments
import com.galnotra.sdk.account.ui.view.getDisplayName
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.psp.CustomServiceFactory
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.showLoading
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.text.concat
import com.galnotra.sdk.base.ui.text.makeLinkSpannable
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.putCallback
import com.galnotra.sdk.core.async.toException
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.startCustomerServiceBySdk
import java.util.concurrent.CancellationException
import kotlin.properties.ReadOnlyProperty

internal object LoginErrorHelper {
    // 每次访问时都从 ServiceManager 获取
    private val accountService: AccountService by ReadOnlyProperty<Any?, AccountService> { _, _ ->
        ServiceManager.getInstance().require(AccountService::class.java, null)
    }
    /**
     * Read once when the object is first initialized, so a channel setting that changes later is
     * not seen by the dialogs built afterwards.
     */
    private val hideSwitchBtn =
        ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.SwitchAccount)

    /**
     * The caller's callbacks are the only way it reports back; which one fires depends on the
     * branch, and the cancellation and abort branches fire none.
     */
    fun handleLoginError(
        activity: Activity,
        e: Throwable,
        params: IAccountParams,
        onLoginSuccess: (User) -> Unit,
        onLoginFail: (Throwable) -> Unit,
        onLoginCancel: (Throwable) -> Unit,
        onSwitchAccount: (Throwable) -> Unit,
        onLoginBind: ((GeneralException) -> Unit)? = null,
        onReLogin: (() -> Unit)? = null
    ) {
        // A cancelled coroutine or task shows nothing and calls no callback.
        if (e is CancellationException) {
            return
        }
        // Abort codes only match when SDKConfig.isShowCustomDialog is set; every SDK screen is
        // closed and the abort is announced through AccountNotification instead of any callback.
        if (e is GeneralException && shouldAbortLogin(e)) {
            SDKUIState.getInstance().finishAllSdkActivities()
            AccountNotification.notifyLoginAborted(
                AccountNotification.LoginScene.LOGIN,
                LoginType.TYPE_NONE, e.errCode
            )
            return
        }
        // Built before the type check because every remaining branch except the isPublication one
        // shows it; getLoginErrorTips returns an empty string for a non-GeneralException.
        val tips = getLoginErrorTips(activity, e, params)
        if (e !is GeneralException) {
            Toasts.show(activity, tips)
            onLoginFail(e)
            return
        }
        // In this branch only onLoginFail is invoked after the error code is shown.
        if (SDKConfig.isPublication) { // 外网显示错误码
            Toasts.show(activity, e.errCode.toString())
            onLoginFail(e)
            return
        }
        // Example of the ordering: with isShowCustomDialog off and a uni channel, 11202 stops here
        // as a toast; without a uni channel it is not an alert code, so it reaches the
        // switch-account dialog below.
        if (ChannelServiceFactory.getInstance().hasUniChannel() && isUniChannelAbort(e)) {
            Toasts.show(activity, tips)
            onLoginFail(e)
            return
        }
        // onLoginFail is deferred until the user confirms the alert, because the alert cannot be
        // cancelled.
        if (shouldShowAlert(e)) {
            showAlert(activity, tips) {
                onLoginFail(e)
            }
            return
        }
        // Exactly one of onSwitchAccount or onLoginCancel runs, depending on the button pressed.
        if (shouldShowShowSwitchAccount(e)) {
            showSwitchAccount(activity, tips, e, {
                onSwitchAccount(e)
            }, {
                onLoginCancel(e)
            })
            return
        }
        // 账号未激活
        if (e.errCode == 11030) {
            // A failure of the retried login is sent back through handleLoginError with the params
            // that retry used, so it can open another dialog rather than end the flow.
            showActivateAccount(activity, tips, onLoginSuccess, { err, params ->
                handleLoginError(
                    activity,
                    err,
                    params,
                    onLoginSuccess,
                    onLoginFail,
                    onLoginCancel,
                    onSwitchAccount,
                    onLoginBind
                )
            }, {
                onSwitchAccount(e)
            }, {
                onLoginCancel(e)
            }, onReLogin)
            return
        }
        if (e.errCode == 12010 || e.errCode == 12200) {
            // onLoginBind runs synchronously, and the bind page opens only in a later main-thread
            // message, after the current call has returned.
            onLoginBind?.invoke(e)
            Handler(Looper.getMainLooper()).post {
                showLoginBind(
                    activity,
                    params,
                    e,
                    onLoginSuccess,
                    onLoginFail,
                    onLoginCancel,
                    onSwitchAccount,
                    onLoginBind
                )
            }
            return
        }

        Toasts.show(activity, tips)
        onLoginFail(e)
    }

    /**
     * 需要终止登录的错误码
     *  @param e 登录返回的错误异常
     */
    private fun shouldAbortLogin(e: GeneralException): Boolean {
        // With the flag off, no code aborts the login.
        if (SDKConfig.isShowCustomDialog) {
            when (e.errCode) {
                11005,
                11006,
                11201,
                11202,
                11203,
                11204 -> return true
            }
        }
        return false
    }

    /**
     * 一包渠道下直接按登录失败处理的错误码
     * @param e 登录返回的错误异常
     */
    fun isUniChannelAbort(e: GeneralException): Boolean {
        // Codes listed here end as a toast plus onLoginFail, and only when a uni channel is
        // present.
        when (e.errCode) {
            11201,
            11202,
            11406,
            11005,
            11006,
            11007 -> return true
        }
        return false
    }

    fun shouldShowAlert(e: GeneralException): Boolean {
        // 11201 is also a uni-channel abort code, so it only reaches the alert when there is no
        // uni channel and it is not an abort code.
        when (e.errCode) {
            11001,
            11201,
            11204 -> return true
        }
        return false
    }

    fun shouldShowShowSwitchAccount(e: GeneralException): Boolean {
        // The union of the forbidden codes below with 1, 11029, 11202 and 11203.
        when (e.errCode) {
            1,
            11029,
            11202,
            11203,
            11005,
            11006,
            11007 -> return true
        }
        return false
    }

    /**
     * A subset of the switch-account codes; for these, showSwitchAccount adds a contact-support
     * button.
     */
    fun isLoginForbidden(e: GeneralException): Boolean {
        when (e.errCode) {
            11005,
            11006,
            11007 -> return true
        }
        return false
    }

    /**
     * Not cancellable, and confirming is the only way out, so onConfirm always runs once the
     * dialog closes.
     */
    private fun showAlert(activity: Activity, message: CharSequence, onConfirm: () -> Unit) {
        Alert
            .Builder(activity)
            .setCancelable(false)
            .setMessage(message)
            .setConfirmButton { _, _ ->
                onConfirm()
            }
            .show()
    }

    /**
     * 冻结、封禁等
     */
    internal fun showSwitchAccount(
        activity: Activity,
        message: CharSequence,
        e: GeneralException,
        onSwitchAccount: () -> Unit,
        onCancel: () -> Unit
    ) {
        // Because buttons do not dismiss on their own, each handler that should close the dialog
        // calls dismiss itself.
        val builder = Alert
            .Builder(activity)
            .setCancelable(false)
            .setMessage(message)
            .setDismissOnClick(false) // 手动控制关闭dialog
            .apply {
                // With the switch button hidden, the dialog has no positive button.
                if (!hideSwitchBtn) {
                    // Dismissed before the callback so the dialog is gone when the switch flow
                    // starts.
                    setPositiveButton(R.string.lilith_sdk_new_switch_account) { dialog, _ ->
                        dialog.dismiss()
                        onSwitchAccount()
                    }
                }
            }
        // The contact-support handler does not dismiss, so the dialog stays open while customer
        // service starts.
        if (isLoginForbidden(e) && !SDKConfig.isPublication) { // 显示联系客服按钮
            builder.setNegativeButton(R.string.lilith_sdk_account_profile_contact_support) { _, _ ->
                CustomServiceFactory.getInstance()
                    .startCustomerServiceBySdk("login_forbidden")
            }
            // When there is no switch button, the close button is the only control that ends the
            // dialog, and it calls onCancel.
            if (hideSwitchBtn) {
                builder.setCloseButton(true, onCloseClick = {
                    it.cancel()
                    onCancel()
                })
            }
        } else {
            // In this branch there is no close button, so this cancel and the optional switch
            // button are the only exits.
            builder.setNegativeButton(R.string.lilith_sdk_cancel_login) { dialog, _ ->
                dialog.dismiss()
                onCancel()
            }
        }
        builder.show()
    }

    /**
     * [onSwitchAccount] 切换账号回调
     * [onCancel] 取消激活回调
     * @param onReLogin 重新登录回调
     */
    private fun showActivateAccount(
        activity: Activity,
        message: CharSequence,
        onLoginSuccess: (User) -> Unit,
        onLoginFail: (Throwable, IAccountParams) -> Unit,
        onSwitchAccount: () -> Unit,
        onCancel: () -> Unit,
        onReLogin: (() -> Unit)? = null
    ) {
        // Declared before the builder so the activation callback can dismiss the dialog; it is
        // only set by builder.show() below, after the button handlers exist.
        var alert: Alert? = null
        val builder = Alert
            .Builder(activity)
            .setCancelable(false)
            .setDismissOnClick(false)
            .setCloseButton(true, onCloseClick = {
                it.cancel()
                onCancel()
            })
            .setMessage(message)
            .setPositiveButton(R.string.lilith_sdk_account_activate) { _, _ ->
                val loading = activity.showLoading()
                // The dialog stays open while activation runs, since setDismissOnClick is false; a
                // failed activation only shows a toast and leaves the dialog for another try.
                accountService.activeAccount {
                    loading.dismiss()
                    when (it) {
                        is CallResult.Success -> {
                            alert?.dismiss()
                            // 一包渠道下交由 onReLogin 处理
                            val hasUniChannel = ChannelServiceFactory.getInstance().hasUniChannel()
                            // With a uni channel, no automatic login is made here; if onReLogin is
                            // null, nothing more happens after the dialog closes.
                            if (hasUniChannel) {
                                onReLogin?.invoke()
                                return@activeAccount
                            }
                            val params = it.data.loginParams // 登录参数
                            val autoLoading = activity.showLoading()
                            // Logs in again with the parameters returned by activation, not the
                            // ones that first failed.
                            accountService.loginOrRegister(activity, params) { result ->
                                autoLoading.dismiss()
                                when (result) {
                                    is CallResult.Success -> {
                                        onLoginSuccess(result.data)
                                    }
                                    is CallResult.Error -> {
                                        // The retry's params travel with the error so the
                                        // re-dispatch in handleLoginError uses them.
                                        onLoginFail(result.toException(), params)
                                    }
                                }
                            }
                        }
                        is CallResult.Error -> {
                            // 12021 gets a fixed activation-failed message; every other code is
                            // turned into a message by CommonErrorHelper.
                            val tips =
                                if (it.errCode == 12021) {
                                    activity.getString(R.string.lilith_sdk_account_activate_fail)
                                } else {
                                    CommonErrorHelper.getErrorTips(
                                        activity,
                                        it.errCode,
                                        it.errMsg
                                    )
                                }
                            Toasts.show(activity, tips)
                        }
                    }
                }
            }
        // Choosing the second button: a uni channel gets a cancel button that reports failure
        // through onLoginFail, otherwise a switch button unless it is hidden; with neither, only
        // the close button remains.
        if (ChannelServiceFactory.getInstance().hasUniChannel()) {
            builder.setNegativeButton(R.string.lilith_sdk_cancel_login) { dialog, _ ->
                dialog.dismiss()
                // Through handleLoginError this synthetic -6 error matches none of the listed
                // codes, so it ends on the generic toast plus onLoginFail path.
                onLoginFail(
                    GeneralException(-6, "login cancel"),
                    DomesticAutoLoginParams()
                )
            }
        } else if (!hideSwitchBtn)
            builder.setNegativeButton(R.string.lilith_sdk_new_switch_account) { dialog, _ ->
                dialog.dismiss()
                onSwitchAccount()
            }
        alert = builder.show()
    }

    private fun showLoginBind(
        activity: Activity,
        params: IAccountParams,
        e: GeneralException,
        onLoginSuccess: (User) -> Unit,
        onLoginFail: (Throwable) -> Unit,
        onLoginCancel: (Throwable) -> Unit,
        onSwitchAccount: (Throwable) -> Unit,
        onLoginBind: ((GeneralException) -> Unit)? = null
    ) {
        // Has to be set before startActivity so the bind page can read the pre-auth params that
        // this Intent does not carry.
        LoginBindActivity.setPreAuthParams(params)
        val exInfo: ExtraInfo? = e.extra as? ExtraInfo
        val extra = exInfo?.extra
        val intentToActivity = Intent(activity, LoginBindActivity::class.java)
        // 12010 opens the page in forced mode; 12200 opens it unforced.
        val isForce = e.errCode == 12010
        // Only a Boolean true counts; a missing map, missing key or a value of another type gives
        // false.
        val canBind = extra?.get("canBind") == true
        val skipPhoneVerify = extra?.get("skipPhoneVerify") == true
        val phoneToken = extra?.get("phoneToken") as? String
        val maskPhone = extra?.get("maskPhone") as? String
        val cryptoPhone = extra?.get("cryptoPhone") as? String
        val type = extra?.get("loginType") as? LoginType
        // Display name of the login type with the word 账号 removed; null when no LoginType was
        // supplied.
        val str = type?.getDisplayName()?.toString()?.replace("账号", "")


        val bindParams =
            LoginBindPageArguments(isForce, str, maskPhone, cryptoPhone, canBind, skipPhoneVerify, phoneToken)
        intentToActivity.putExtra("params", bindParams)
        // The bind page's outcome is delivered to this callback.
        intentToActivity.putCallback<Bundle, String> {
            when (it) {
                is CallResult.Success -> {
                    // Success carries no user, so the result is taken from UserManager; if no
                    // current user is set the flow fails with its own error.
                    val user = UserManager.getInstance().getCurrentUser()
                    if (user == null) {
                        onLoginFail(GeneralException(10020019, "user is null"))
                        return@putCallback
                    }
                    onLoginSuccess(user)
                }

                is CallResult.Error -> {
                    // -9 ends the flow directly; every other bind error is dispatched again
                    // through handleLoginError with the original params.
                    if (it.errCode == -9) {
                        onLoginFail(it.toException())
                    } else {
                        handleLoginError(
                            activity,
                            it.toException(),
                            params,
                            onLoginSuccess,
                            onLoginFail,
                            onLoginCancel,
                            onSwitchAccount,
                            onLoginBind
                        )
                    }

                }
            }
        }
        activity.startActivity(intentToActivity)

    }

    /**
     * 获取登录错误提示
     */
    internal fun getLoginErrorTips(
        context: Context,
        e: Throwable,
        params: IAccountParams? = null
    ): CharSequence {
        // An empty string means no message; callers that toast it still show an empty toast.
        if (e is CancellationException) {
            return ""
        }
        if (e !is GeneralException) {
            return ""
        }
        val isLoginTypeDisabled =
            params is AutoLoginParams && e.errCode == 10020016
        if (isLoginTypeDisabled) {
            LLog.w("LoginErrorHelper", "login type disabled: ${(params as AutoLoginParams).type}")
            return ""
        }
        val exInfo: ExtraInfo? = e.extra as? ExtraInfo
        // Defaults to 0L when the error has no extra map or no appUid, so the link text reads
        // "(label 0)".
        val appUid: Any = exInfo?.extra?.get("appUid") ?: 0L
        val accountUid = context.getString(R.string.lilith_sdk_account_profile_account_id)
        val accountUidStr = "($accountUid $appUid)"
        // Built for every code but appended only for 11030 and 11006.
        val accountIdSpanStr = makeLinkSpannable(accountUidStr)
        // Codes 1 and 11203 share one message, as do 11001 and 11201; 139 maps to an empty string,
        // and any other code falls through to CommonErrorHelper.
        return when (e.errCode) {
            1 -> {
                context.getString(R.string.lilith_sdk_abroad_register_forbid_for_ip)
            }

            139 -> ""

            11001,
            11201 -> {
                context.getString(R.string.lilith_sdk_abroad_register_or_login_forbid)
            }

            11010,
            11023 -> {
                context.getString(R.string.lilith_sdk_verify_code_fail)
            }

            11030 -> {
                // endTime must be a String in the extra map; otherwise an empty string is put into
                // the message.
                val endTime = exInfo?.extra?.get("endTime") as? String
                val content =
                    context.getString(R.string.lilith_sdk_account_activate_content, endTime ?: "")
                concat(
                    content,
                    accountIdSpanStr
                )
            }

            11401 -> {
                context.getString(R.string.lilith_sdk_abroad_server_lilith_login_valid_failed)
            }

            11406 ->
                context.getString(R.string.lilith_sdk_third_login_fail)

            11409 ->
                context.getString(R.string.lilith_sdk_third_phone_verify_failed)

            11005 -> {
                context.getString(R.string.lilith_sdk_abroad_server_user_register_risk)
            }

            // The account-id link is added so the user can see which uid is forbidden.
            11006 -> {
                val uidInvalid = context.getString(R.string.lilith_sdk_abroad_server_user_forbidden)
                concat(
                    uidInvalid,
                    accountIdSpanStr
                )
            }

            11007 -> {
                context.getString(R.string.lilith_sdk_abroad_server_user_login_risk)
            }

            11008 -> {
                context.getString(R.string.lilith_sdk_send_captcha_fail)
            }

            11202 -> {
                context.getString(R.string.lilith_park_sdk_uiless_forbidden_register)
            }

            11203 -> {
                context.getString(R.string.lilith_sdk_abroad_register_forbid_for_ip)
            }

            // 11204 uses the login-and-register variant of the IP message, unlike 1 and 11203.
            11204 -> {
                context.getString(R.string.lilith_sdk_abroad_login_register_forbid_for_ip)
            }

            else -> CommonErrorHelper.getErrorTips(context, e)
        }
    }
}
