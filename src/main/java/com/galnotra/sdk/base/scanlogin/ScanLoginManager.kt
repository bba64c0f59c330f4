/*
 * Runs scan login. scanLogin checks the scan switch and picks an account: the current user when
 * local accounts are hidden, a picker when several auto-login users exist, or the last auto-login
 * user when there is just one. checkUserDetail then fetches that account's binding info. On
 * success the account is sent to the scan activity, except that visitors are stopped when visitor
 * scanning is off. On failure an error alert is shown. The alert and picker are kept in shared
 * fields so the login observer and dismissScanAccountList can close them later.
 */
package com.galnotra.sdk.base.scanlogin

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.base.observer.LoginObserver
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.account.ui.view.AccountPicker
import com.galnotra.sdk.account.ui.view.getUserDisplayName
import com.galnotra.sdk.base.account.AccountInfo
import com.galnotra.sdk.base.account.AccountInfoCallback
import com.galnotra.sdk.base.account.AccountInfoManager
import com.galnotra.sdk.base.account.AccountSearchType
import com.galnotra.sdk.base.activity.LilithScanActivity
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.CommonSwitchManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.showLoading
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.CommonSwitchType
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import org.koin.java.KoinJavaComponent.inject

/**
 * @description Scan Login manager
 */
object ScanLoginManager {
    private const val TAG = "ScanLoginUtils"
    /**
     * Holds the latest error alert from checkUserDetail. Each failure overwrites it, and a login
     * success dismisses it.
     */
    private var alert: Alert? = null

    /**
     * Set only when more than one auto-login user exists, so dismissScanAccountList can close the
     * picker after navigating to bind or profile.
     */
    private var accountDialog: AccountPicker? = null

    /**
     * Object initialization runs once, on first access, so exactly one login observer is
     * registered per process.
     */
    init {
        Observables.getInternal().addObserver(object : LoginObserver() {
            override fun onSuccess(
                errCode: Int,
                request: MutableMap<String, String>,
                data: JSONObject
            ) {
                alert?.dismiss()
            }
        })
    }

    /**
     * 扫码登录是否允许游客通过
     */
    private val isVisitorAllowed: Boolean
        get() = SDKConfig.readOnlyConfigBundle.getBoolean(
                "lilith_sdk_switcher_pup_auth",
                false
            )

    /**
     * 扫码登录是否有效
     */
    @JvmStatic
    fun scanLoginValid(): Boolean {
        return CommonSwitchManager.commonSwitchValid(
            CommonSwitchType.TYPE_SHOW_SCAN)
    }

    /**
     * 扫码登录入口，主要分两个步骤
     * 1. 先判断是否满足扫码授权，包括扫码开关&检查账号信息
     * 2. 如果满足授权，跳转到扫码界面处理扫码授权，不满足授权的在[checkUserDetail]中处理
     */
    fun scanLogin(activity: Activity) {
        //扫码开关未开启时直接返回
        if (!scanLoginValid()) {
            LLog.re(TAG, "login_scan is inValid")
            return
        }

        //本地账号列表隐藏时，直接使用当前用户
        if (ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.LocalAccounts)) {
            UserManager.getInstance().currentUser?.let { user ->
                LLog.d(TAG, "Current User: ${user.appUid}, ${user.name}")
                val autoLoginUser = user.run {
                    AutoLoginUser(
                        appUid,
                        appToken,
                        loginType,
                        name,
                        lastLoginTime
                    )
                }
                checkUserDetail(activity, autoLoginUser)
                return
            }
        }
        val autoUsers = AutoLoginUtil.reversedAutoLoginUsers
        if (autoUsers.size > 1) {
            // The positive button proceeds only when the picker has a selected user; otherwise
            // pressing it does nothing.
            accountDialog = AccountPicker(activity, autoUsers) { alert, picker ->
                alert.setTitle(R.string.lilith_sdk_select_account)
                    .setCloseButton(true)
                    .setPositiveButton(R.string.lilith_sdk_new_login) { _, _ ->
                        picker.selectedUser?.let { account ->
                            checkUserDetail(activity, account)
                        }
                    }.show()
            }
        } else if (autoUsers.size == 1) {
            LLog.d(TAG, "Only 1 user")
            // With exactly one entry, lastAutoLoginUser is used instead of the list element, and
            // nothing happens if it is null.
            AutoLoginUtil.lastAutoLoginUser?.let { account ->
                checkUserDetail(activity, account)
            }
        } else {
            // With no accounts, nothing is shown to the user and the attempt is only logged.
            LLog.d(TAG, "No User Account")
        }
    }

    /**
     * 1. 检测账号详情，判断是否是游客账号
     * 2. 用户登录态是否有效
     */
    private fun checkUserDetail(activity: Activity, user: AutoLoginUser) {

        // The loading dialog covers the async lookup and is dismissed at the start of the
        // callback, whatever the outcome.
        val loadingDialog = activity.showLoading()
        AccountInfoManager.getAccountInfo(
            user,
            AccountSearchType.SEARCH_BINDING_INFO,
            object : AccountInfoCallback {
                override fun onResult(
                    success: Boolean,
                    errCode: Int,
                    accountInfo: AccountInfo?
                ) {
                    loadingDialog.dismiss()
                    // All dialogs and navigation after the lookup run through runOnUiThread.
                    runOnUiThread {
                        if (success) {
                            // When visitors are allowed, binding info is ignored and every
                            // successful lookup goes on to scanning.
                            if (isVisitorAllowed) {
                                checkScanPermission(activity, user)
                            } else {
                                // accountInfo非空，bindingTypes长度为0，代表是游客(前提是接口success=true)
                                if (accountInfo?.bindingTypes?.size == 0) {
                                    // A visitor matching the last auto-login user is offered the
                                    // bind dialog. Any other visitor only sees a tip.
                                    if (compareCurrentUser(user)) {
                                        showBindDialog(activity)
                                    } else {
                                        Alert.Builder(activity)
                                            .setMessage(R.string.lilith_sdk_new_scanlogin_dialog_content_tourist_skip_tips)
                                            .setConfirmButton()
                                            .show()
                                    }
                                } else {
                                    checkScanPermission(activity, user)
                                }
                            }

                        } else {
                            // Fixed codes map to specific messages, with 11025 and 11404 sharing
                            // the token-invalid text. Every other code goes through
                            // CommonErrorHelper, which uses the server-error string as its
                            // fallback.
                            val errorTips = when (errCode) {
                                1001 -> activity.getString(R.string.lilith_sdk_request_param_error)
                                11006 -> {
                                    activity.getString(R.string.lilith_sdk_account_banned)
                                }
                                11030 -> {
                                    activity.getString(R.string.lilith_sdk_account_delete)
                                }
                                11025 -> {
                                    activity.getString(R.string.lilith_sdk_account_token_invalid)
                                }
                                11404 -> {
                                    activity.getString(R.string.lilith_sdk_account_token_invalid)
                                }
                                else -> {
                                    CommonErrorHelper.getErrorTips(
                                        activity, errCode, "",
                                        R.string.lilith_sdk_server_internal_error_new
                                    )
                                }
                            }
                            val builder = Alert.Builder(activity).setMessage(errorTips)
                            // The by inject delegate is lazy, so AccountService is resolved only
                            // on the 11404 path below.
                            val accountService: AccountService by inject(AccountService::class.java)
                            // 仅在token失效时读取当前账号
                            val currentAccount = if (errCode == 11404) accountService.currentUser else null
                            // Only when the failing account is the current one is its token
                            // flagged invalid. The alert then cannot be cancelled, and "login
                            // again" turns off auto login and opens the auto-login screen. Every
                            // other failure gets a plain confirm button.
                            if (currentAccount != null
                                && user.appUid == currentAccount.appUid
                            ) {
                                accountService.currentUser?.tokenInvalid = true
                                builder.setCancelable(false).setDismissOnClick(false)
                                    .setPositiveButton(R.string.lilith_sdk_login_again) { _, _ ->
                                        AutoLoginUtil.disableAutoLogin()
                                        AccountNavigator.showAutoLogin(activity)
                                    }
                            } else {
                                builder.setConfirmButton()
                            }
                            // Kept so the login observer can dismiss this alert once a login
                            // succeeds.
                            alert = builder.show()
                        }
                    }
                }
            })
    }

    /**
     * 扫码权限校验，跳转到LilithScanActivity进行扫码。
     *
     * @param autoLoginUser 自动登录游戏数据
     */
    private fun checkScanPermission(activity: Activity, autoLoginUser: AutoLoginUser?) {
        // A null user only logs a warning, and no activity is started.
        autoLoginUser?.let {
            val accountName = getUserDisplayName(it)
            LLog.d(
                TAG,
                "checkScanPermission, nickName = $accountName, type = ${autoLoginUser.loginType.loginType}"
            )
            try {
                val intent = Intent(activity, LilithScanActivity::class.java).apply {
                    putExtra("nick_name", accountName)
                    putExtra("login_type", it.loginType.loginType)
                    putExtra("app_uid", it.appUid)
                    putExtra("app_token", it.appToken)
                }
                // Failures to start the scan activity are caught and logged, so scanLogin never
                // throws from here.
                activity.startActivity(intent)
            } catch (e: Exception) {
                LLog.e(TAG, "start scan activity error", e)
            }
        } ?: run {
            LLog.w(TAG, "user null")
        }
    }

    /**
     * 游客对扫码登录无授权时，弹出此提示框
     */
    private fun showBindDialog(activity: Activity) {
        // The dialog cannot be cancelled. Confirming opens the bind screen when isForeign is set,
        // or the profile screen otherwise, and then closes the account picker.
        Alert.Builder(activity)
            .setCancelable(false)
            .setMessage(R.string.lilith_park_sdk_scan_login_camera_guest)
            .setPositiveButton(R.string.lilith_park_sdk_scan_login_camera_guest_confirm) { di, i ->
                try {
                    if (SDKConfig.isForeign) {
                        AccountNavigator.showBind(activity, false)
                    } else {
                        AccountNavigator.showProfile(activity)
                    }
                    dismissScanAccountList()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            .setNegativeButton(R.string.lilith_sdk_hint_cancel)
            .show()
    }

    /**
     * 比较最近的自动登录用户与传入的用户是否一致
     *
     * @param autoLoginUser 待比较的自动登录用户
     */
    private fun compareCurrentUser(autoLoginUser: AutoLoginUser?): Boolean {
        // Matches by appUid against the last auto-login user, not UserManager's current user, and
        // returns false if either side is null.
        val currUser = AutoLoginUtil.lastAutoLoginUser
        return autoLoginUser != null && currUser != null && currUser.appUid == autoLoginUser.appUid
    }

    /**
     * 扫码登录方法中，因为可能会打开账号列表选择dialog.事件结束后需要手动dismiss
     *
     */
    fun dismissScanAccountList() {
        // This does nothing when no picker was ever created.
        accountDialog?.dismiss()
    }
}
