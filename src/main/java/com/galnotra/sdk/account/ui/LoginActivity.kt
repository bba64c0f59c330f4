/*
 * Login form whose fields depend on SDKConfig.isForeign: abroad it has email with code or password
 * plus guest and forgot-password buttons, at home phone with code. Both also get one button per
 * ordered third-party type. Every path ends in login, which calls loginOrRegister and handles the
 * result on the UI thread; success goes to onLoginSuccess, which sets loginResult and finishes.
 * The notifyOnSuccess and notifyOnFail extras, both true by default, control what the game hears.
 * onDestroy reports -6 with TYPE_NONE when the activity finishes without a success.
 */
package com.galnotra.sdk.account.ui

import android.text.InputType
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.abroad.bean.QuickOrPgsLoginParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.CallResult

/**
 * 登录页：海外为邮箱验证码或密码登录与游客登录（可找回密码），国内为手机验证码登录。
 * 结果按 notifyOnSuccess / notifyOnFail 通知游戏；notifySwitchAccount 时作为切换账号通知
 */
@NotifyLifeCycle
internal class LoginActivity : SimpleFormActivity() {

    /**
     * False by default, so the scene stays LOGIN unless the caller asks for a switch-account
     * notification.
     */
    val notifySwitchAccount: Boolean
        get() = intent.getBooleanExtra("notifySwitchAccount", false)

    /**
     * Set only by onLoginSuccess. A failed attempt leaves it false, so a later close still reports
     * a cancel.
     */
    private var loginResult = false

    private val scene: AccountNotification.LoginScene
        get() = if (notifySwitchAccount) AccountNotification.LoginScene.SWITCH_ACCOUNT else AccountNotification.LoginScene.LOGIN

    override fun buildForm() {
        addTitle("Login")
        val foreign = SDKConfig.isForeign
        val account = addInput(if (foreign) "Email" else "Phone",
            if (foreign) InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS else InputType.TYPE_CLASS_PHONE)
        val code = addInput("Verification code", InputType.TYPE_CLASS_NUMBER)
        // Only the foreign form has a password field; at home it is null.
        val password = if (foreign) addInput("Password", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) else null
        addButton("Send code") {
            sendCode(account.text.toString().trim(), if (foreign) SendCodeType.EMAIL else SendCodeType.PHONE, SendCodeScene.LOGIN)
        }
        addButton("Login") {
            val params: IAccountParams = if (foreign) {
                EmailLoginParams().also {
                    it.account = account.text.toString().trim()
                    it.code = code.text.toString().trim()
                    // 未填验证码时用密码登录
                    if (it.code.isNullOrEmpty()) it.password = password?.text?.toString()?.takeIf { p -> p.isNotEmpty() }
                }
            } else {
                // The domestic form always sends the code field, even when it is empty.
                PhoneParams(phoneNumber = account.text.toString().trim(), code = code.text.toString().trim())
            }
            login(params)
        }
        if (foreign) {
            // Guest login uses quick-login params and reads no typed fields.
            addButton("Guest") { login(QuickOrPgsLoginParams(LoginType.TYPE_QUICK_LOGIN)) }
            addButton("Forgot password") { AccountNavigator.showForgetPassword(this, account.text.toString().trim()) }
        }
        // 第三方登录：按服务器配置的顺序列出
        for (type in LoginOrderManager.getOrderedManualThirdPartyLoginTypes()) {
            addButton(type.name) { loginThirdParty(type) }
        }
    }

    /**
     * 第三方登录：先由登录策略授权（结果经本页的 onActivityResult 回到策略），再用授权结果登录。
     * 授权失败或取消时以其错误码通知游戏登录失败
     */
    private fun loginThirdParty(type: LoginType) {
        // An authorization failure notifies the game with this scene and type but keeps the
        // activity open, like a login failure.
        authorize(type, { errCode ->
            toast("login fail: $errCode")
            if (intent.getBooleanExtra("notifyOnFail", true)) {
                AccountNotification.notifyLoginFail(scene, type, errCode)
            }
        }) { params -> login(params) }
    }

    private fun login(params: IAccountParams) {
        accountService.loginOrRegister(this, params) { result ->
            runOnUiThread {
                when (result) {
                    is CallResult.Success -> onLoginSuccess(result.data)
                    is CallResult.Error -> {
                        // A failure keeps the activity open for another try. Each failed attempt
                        // is reported separately while notifyOnFail holds.
                        toast("login fail: ${result.errCode}")
                        if (intent.getBooleanExtra("notifyOnFail", true)) {
                            AccountNotification.notifyLoginFail(scene, params.type, result.errCode)
                        }
                    }
                }
            }
        }
    }

    /**
     * Also called by LoginViewModel after a successful QR code login, with the current user.
     */
    fun onLoginSuccess(user: User) {
        loginResult = true
        if (intent.getBooleanExtra("notifyOnSuccess", true)) {
            AccountNotification.notifyLoginSuccess(scene, user, user.loginType)
        }
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back is ignored unless showBack is true, so by default the back key cannot close the
        // screen.
        if (!intent.getBooleanExtra("showBack", false)) return
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }

    override fun onDestroy() {
        // A finishing close without a successful login reports -6. Destroys caused by recreation
        // are skipped because isFinishing is false then.
        if (!loginResult && isFinishing && intent.getBooleanExtra("notifyOnFail", true)) {
            AccountNotification.notifyLoginFail(scene, LoginType.TYPE_NONE, -6)
        }
        super.onDestroy()
    }
}
