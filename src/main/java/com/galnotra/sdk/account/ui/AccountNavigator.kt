/*
 * Routes account-related requests to the matching screen by building an Intent, copying the
 * options into extras and starting the Activity. Most entry points return silently when the
 * Activity is null. Some pick a flow from SDKConfig flags (isPublication, isForeign, isVietnam) or
 * from the channel factory state. Callers that need a result pass a callback that putUnitCallback
 * attaches to the Intent. Setup failures are reported through that callback, through
 * AccountNotification, or only to the log. The object keeps no state apart from TAG.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.bind.BindResult
import com.galnotra.sdk.account.ui.login.QRCodeLoginActivity
import com.galnotra.sdk.account.ui.login.QRCodeResult
import com.galnotra.sdk.account.ui.login.SilentLoginBLoC
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.psp.CustomServiceFactory
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.injectOrNull
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.putUnitCallback
import com.galnotra.sdk.startCustomerServiceBySdk

object AccountNavigator {
    val TAG = "AccountNavigator"

    /**
     * Each field is copied one-to-one by showSwitchAccount into an Intent extra with the same
     * name; the defaults show no back button and enable every notification and the picker.
     */
    class SwitchAccountOptions(
        val showBack: Boolean = false,
        val enablePicker: Boolean = true,

        val notifySwitchAccount: Boolean = true,
        val notifyOnSuccess: Boolean = true,
        val notifyOnFail: Boolean = true,
    )

    /**
     * Mirrors SwitchAccountOptions without enablePicker and is copied into extras the same way by
     * showLogin.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    class LoginOptions(
        val showBack: Boolean = false,

        val notifySwitchAccount: Boolean = true,
        val notifyOnSuccess: Boolean = true,
        val notifyOnFail: Boolean = true,
    )

    /**
     * 针对渠道登录授权的适配代码
     */
    @JvmOverloads
    fun showAutoLogin(activity: Activity, disableAutoLogin: Boolean = false) {
        /**
         * A login delegate channel takes priority over every other flow; disableAutoLogin only
         * reaches ChannelLoginActivity and is ignored in the other branches.
         */
        if (ChannelServiceFactory.getInstance().getLoginDelegateChannel() != null) {
            val intent = Intent(activity, ChannelLoginActivity::class.java)
            intent.putExtra("disableAutoLogin", disableAutoLogin)
            activity.startActivity(intent)
        } else {
            if (SDKConfig.isPublication) {
                // Differs from the LoginOptions defaults only in notifySwitchAccount = false.
                showLogin(activity, LoginOptions(
                    showBack = false,
                    notifyOnSuccess = true,
                    notifyOnFail = true,
                    notifySwitchAccount = false))
            } else {
                // A new SilentLoginBLoC is created on each call and started at once; no reference
                // to it is kept here.
                val loginBLoC = SilentLoginBLoC(activity)
                loginBLoC.start()
            }
        }
    }

    @JvmOverloads
    fun showSwitchAccount(activity: Activity?, options: SwitchAccountOptions) {
        // A null Activity starts nothing and gives no feedback to the caller.
        if (activity == null) return

        val intent = Intent(activity, SwitchAccountActivity::class.java)
        intent.putExtra("showBack", options.showBack)
        intent.putExtra("enablePicker", options.enablePicker)
        intent.putExtra("notifySwitchAccount", options.notifySwitchAccount)
        intent.putExtra("notifyOnSuccess", options.notifyOnSuccess)
        intent.putExtra("notifyOnFail", options.notifyOnFail)
        activity.startActivity(intent)
    }

    @JvmOverloads
    fun showLogin(activity: Activity?, options: LoginOptions) {
        if (activity == null) return

        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("showBack", options.showBack)
        intent.putExtra("notifySwitchAccount", options.notifySwitchAccount)
        intent.putExtra("notifyOnSuccess", options.notifyOnSuccess)
        intent.putExtra("notifyOnFail", options.notifyOnFail)
        activity.startActivity(intent)
    }

    /**
     * 绑定账号
     */
    @JvmOverloads
    fun showBind(activity: Activity?, forceBind: Boolean) {
        if (activity == null) return

        val intent = Intent(activity, BindActivity::class.java)
        intent.putExtra("forceBind", forceBind)
        activity.startActivity(intent)
    }

    /**
     * 海外绑定邮箱，其余绑定手机号
     */
    fun showBindLilith(activity: Activity?, callback: ResultCallback<BindResult, Unit>? = null) {
        // Foreign configurations bind an email and all others bind a phone; the callback is passed
        // on and callBySDK keeps its default of true.
        if (SDKConfig.isForeign) {
            showBindEmail(activity, callback)
        } else {
            showBindPhone(activity, callback)
        }
    }

    /**
     * 绑定邮箱账号
     */
    @JvmOverloads
    fun showBindEmail(activity: Activity?, callback: ResultCallback<BindResult, Unit>? = null, callBySDK: Boolean = true) {
        if (activity == null) return

        val intent = Intent(activity, BindActivity::class.java)
        // Email binding reuses BindActivity, marked by this loginType extra instead of the
        // forceBind extra that showBind sets.
        intent.putExtra("loginType", LoginType.TYPE_EMAIL_LOGIN)
        intent.putExtra("callBySDK", callBySDK)
        intent.putUnitCallback(callback = callback)
        activity.startActivity(intent)
    }

    /**
     * 绑定手机号
     */
    @JvmOverloads
    fun showBindPhone(activity: Activity?, callback: ResultCallback<BindResult, Unit>? = null, callBySDK: Boolean = true) {
        if (activity == null) return

        // Phone binding uses its own BindPhoneActivity, so no loginType extra is set.
        val intent = Intent(activity, BindPhoneActivity::class.java)
        intent.putExtra("callBySDK", callBySDK)
        intent.putUnitCallback(callback = callback)
        activity.startActivity(intent)
    }

    fun showForgetPassword(activity: Activity?, account: String?) {
        if (activity == null) return

        val intent = Intent(activity, ForgetPasswordActivity::class.java)
        intent.putExtra("account", account)
        activity.startActivity(intent)
    }

    fun showSetPassword(activity: Activity?, account: String?, isForgetPassword: Boolean, showBack: Boolean) {
        if (activity == null) return

        val intent = Intent(activity, SetPasswordActivity::class.java)
        intent.putExtra("account", account)
        intent.putExtra("isForgetPassword", isForgetPassword) // 是否是忘记密码流程
        intent.putExtra("showBack", showBack)
        activity.startActivity(intent)
    }

    fun showAccountBindings(activity: Activity?) {
        if (activity == null) return
        // Does nothing when a uni channel is present, because showProfile returns early in that
        // case. The bindings are listed on the profile page.
        showProfile(activity, ProfileActivity.DEST_PROFILE)
    }

    fun showLocalAccounts(activity: Activity?) {
        if (activity == null) return
        showProfile(activity, ProfileActivity.DEST_LOCAL_ACCOUNTS)
    }

    @JvmOverloads
    fun showProfile(activity: Activity?, dest: String? = null) {
        if (activity == null) return
        // With a uni channel present the call returns without starting anything, so
        // showAccountBindings and showLocalAccounts do nothing in that case as well.
        if (ChannelServiceFactory.getInstance().hasUniChannel()) return
        val intent = Intent(activity, ProfileActivity::class.java)
        // A null dest is put into the extra as is; the two wrappers pass ProfileActivity constants
        // to open a specific section.
        intent.putExtra("dest", dest)
        activity.startActivity(intent)
    }

    /**
     * 实名认证
     * @param activity activity，为空是使用SDKConfig.context
     * @param showBack 是否显示返回
     * @param showSwitch 是否显示切换账号
     * @param fromPass 传给实名页的 from_pass 参数
     */
    fun showIdentify(activity: Activity?,
                     showBack: Boolean = false,
                     showSwitch: Boolean = true,
                     fromPass: Boolean = false) {
        LLog.d(TAG, "showIdentify")
        // Falls back to SDKConfig.context when no Activity is given. That context may not be an
        // Activity, which is why FLAG_ACTIVITY_NEW_TASK is added further down.
        val context = activity ?: SDKConfig.context ?: return
        // 检测越南参数是否配置
        if (SDKConfig.isVietnam && SDKConfig.configParams.h5HostUrl.isNullOrBlank()) {
            LLog.e(TAG, "Vietnam Identify Params Invalid")
            AccountNotification.notifyLoginFail(AccountNotification.LoginScene.LOGIN, LoginType.TYPE_QUICK_LOGIN, -18)
            return
        }
        try {
            val intent: Intent
            if (SDKConfig.isVietnam) {
                // With no AccountService or no current user the method returns without any
                // notification.
                val accountService: AccountService? by injectOrNull()
                val user = accountService?.getCurrentUser() ?: return
                // A user who is both identified and phone-verified has nothing left to complete,
                // so no page opens.
                if (user.userInfo.isIdentified() && user.userInfo.isVietnamPhoneVerify()) return
                intent = Intent()
                // 未实名，展示实名页；已实名但未验证手机号，展示手机号验证页
                val path = if (!user.userInfo.isIdentified()) {
                    intent.action = "com.galnotra.sdk.action.identify.vietnam"
                    "/identity"
                } else {
                    intent.action = "com.galnotra.sdk.action.verify.phone.vietnam"
                    "/phoneCodeVerify"
                }
                // path() replaces any path in the host URL. With the defaults the query reads
                // showSwitchAccount=1 and showBack=0, plus the language code from
                // SDKConfig.locale.
                val url = SDKConfig.configParams.h5HostUrl?.let { Uri.parse(it) }?.buildUpon()
                    ?.path(path)
                    ?.appendQueryParameter("showSwitchAccount", if (showSwitch) "1" else "0")
                    ?.appendQueryParameter("showBack", if (showBack) "1" else "0")
                    ?.appendQueryParameter("lang", DeviceUtils.getLilithLanguageCode(SDKConfig.locale))
                    ?.build()
                    ?.toString() ?: ""
                LLog.d(TAG, "url = $url")
                intent.putExtra("extra_params", WebViewParams(url = url).apply {
                    showHeader = false
                })
                intent.putExtra("from_pass", fromPass)
            } else {
                // Outside Vietnam an implicit action with no extras is used, so showBack,
                // showSwitch and fromPass have no effect.
                intent = Intent("com.galnotra.sdk.action.identify")
            }
            // Limits resolution of the implicit action to the app's own package.
            intent.setPackage(context.packageName)
            // With CLEAR_TOP, an existing instance of the target is reused, the activities above
            // it are cleared, and it is not stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            LLog.e(TAG, "start identify activity failed", e)
        }
    }

    /**
     * 删除帐户界面
     */
    fun showDeleteAccount(activity: Activity?, source: String) {
        activity ?: return
        try {
            val accountService = ServiceManager.getInstance().get(AccountService::class.java)
            // Without a logged-in user the method logs and returns without opening anything.
            if (null == accountService?.getCurrentUser()) {
                LLog.e(TAG, "current user null")
                return
            }
            if (SDKConfig.isForeign) {
                // Foreign builds open customer service with the close_account entry instead of a
                // web page, so the Activity is not used in this branch.
                CustomServiceFactory.getInstance().startCustomerServiceBySdk("close_account")
            } else {
                val firstPref = SDKConfig.configParams.accountCenterHost
                // The URL is the accountCenterHost followed by /cancel, with the locale and the
                // caller's source as query parameters.
                val url = Uri.parse("$firstPref/cancel").buildUpon()
                    .appendQueryParameter("locale", DeviceUtils.getLilithLanguageCode(SDKConfig.locale))
                    .appendQueryParameter("source", source)
                    .build()
                LLog.d(TAG, "Account cancel url ===> $url")

                val params = WebViewParams(url = url.toString()).apply {
                    title = "账号注销"
                    // Uses the SDK-wide orientation from BaseActivity so the web page matches the
                    // host screen.
                    orientation = BaseActivity.getOrientation()
                }

                BrowserStarter.startWebView(activity, params)
            }
        } catch (e: Exception) {
            LLog.e("AccountNavigator", "showDeleteAccount >>> error!", e)
        }
    }

    /**
     * 展示大学生认证页
     * @param activity context
     * @param callback 回调
     */
    fun showCollegeVerification(activity: Activity, callback: SDKRemoteCallback) {
        try {
            val intent = Intent(activity, CollegeVerificationActivity::class.java)
            // Maps the CallResult to the remote callback: success gives (true, 0, null), and any
            // other result is cast to CallResult.Error so that its errCode can be forwarded.
            intent.putUnitCallback<Bundle> { result ->
                if (result.isSuccess()) {
                    callback.onResult(true, 0, null)
                } else {
                    callback.onResult(false, (result as CallResult.Error).errCode, null)
                }
            }
            activity.startActivity(intent)
        } catch (throwable: Throwable) {
            LLog.w(TAG, "showCollegeVerification error!", throwable)
            // When the Activity cannot be started, the callback still gets exactly one result,
            // with the fixed code 10020300.
            callback.onResult(false, 10020300, null)
        }
    }

    /**
     * 展示大学生认证页
     * @param activity context
     * @param url H5
     * @param callback 回调
     */
    fun showCollegeVerification(activity: Activity, url: String, callback: SDKRemoteCallback) {
        try {
            val intent = Intent(activity, CollegeVerificationActivity::class.java)
            // The only difference from the other overload is the caller-supplied URL, passed as
            // WebViewParams in the extra_params extra.
            intent.putExtra("extra_params",
            WebViewParams(url = url))
            intent.putUnitCallback<Bundle> { result ->
                if (result.isSuccess()) {
                    callback.onResult(true, 0, null)
                } else {
                    callback.onResult(false, (result as CallResult.Error).errCode, null)
                }
            }
            activity.startActivity(intent)
        } catch (throwable: Throwable) {
            LLog.w(TAG, "showCollegeVerification error!", throwable)
            callback.onResult(false, 10020300, null)
        }
    }

    /**
     * 展示二维码登录
     * @param activity context
     * @param resultCallback 回调
     */
    fun showQRCodeLogin(activity: Activity, resultCallback: ResultCallback<QRCodeResult, Unit>): Boolean {
        // 检测h5Url是否为空
        if (SDKConfig.configParams.h5HostUrl.isNullOrBlank()) {
            LLog.e(TAG, "showQRCodeLogin h5HostUrl is null")
            resultCallback.onComplete(CallResult.Error(-1, "showQRCodeLogin h5HostUrl is null", Unit))
            return false
        }
        try {
            val intent = Intent(activity, QRCodeLoginActivity::class.java)
            intent.putUnitCallback(callback = resultCallback)
            activity.startActivity(intent)
            // true only means the Activity was started; the final result comes later through
            // resultCallback.
            return true
        } catch (e : Exception) {
            LLog.e(TAG, "showQRCodeLogin error!", e)
            // On a start failure the callback gets error -1, and execution falls through to return
            // false.
            resultCallback.onComplete(CallResult.Error(-1, "showQRCodeLogin error!", Unit))
        }
        return false
    }
}
