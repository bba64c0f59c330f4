/*
 * Binds another account to the current user. For email or TYPE_LILITH_LOGIN it builds a form that
 * sends a bind-scene code and submits EmailLoginParams; for any other type it shows one Authorize
 * button and binds the authorization result. Every bind goes through accountService.bind, and
 * onBindResult handles the result on the UI thread: it may notify the game, and on success it
 * completes the Intent's unit callback and finishes. The finished flag is set only on success, so
 * onDestroy can tell a success from the user leaving, which gets error -6. Subclasses reuse this
 * flow by overriding buildForm and calling bind.
 */
package com.galnotra.sdk.account.ui

import android.text.InputType
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.interfaces.account.BindFailResult
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.ui.bind.BindResult
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.getUnitCallback

/**
 * 绑定账号：邮箱（验证码）或第三方账号（先授权）。结果交给调用方的回调；除非由 SDK 自己的界面调起（callBySDK），
 * 同时通知游戏（事件 4）。forceBind 时不能返回
 */
@NotifyLifeCycle
internal open class BindActivity : SimpleFormActivity() {

    /**
     * Set only after a successful bind. onDestroy reads it so the callback is not completed a
     * second time with a cancel error.
     */
    private var finished = false

    /**
     * Read from the Intent on every access. A missing or non-LoginType extra falls back to
     * TYPE_EMAIL_LOGIN, so an activity started without the extra shows the email form.
     */
    private val loginType: LoginType
        get() = (intent.getSerializableExtra("loginType") as? LoginType) ?: LoginType.TYPE_EMAIL_LOGIN

    override fun buildForm() {
        val type = loginType
        // TYPE_LILITH_LOGIN gets the same email form as plain email.
        if (type == LoginType.TYPE_EMAIL_LOGIN || type == LoginType.TYPE_LILITH_LOGIN) {
            addTitle("Bind email")
            val email = addInput("Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            val code = addInput("Verification code", InputType.TYPE_CLASS_NUMBER)
            // Failures come back as a toast from sendCode; a success shows nothing.
            addButton("Send code") { sendCode(email.text.toString().trim(), SendCodeType.EMAIL, SendCodeScene.BIND) }
            addButton("Bind") {
                bind(EmailLoginParams().also {
                    it.account = email.text.toString().trim()
                    it.code = code.text.toString().trim()
                })
            }
        } else {
            addTitle("Bind $type")
            addButton("Authorize") { authorizeAndBind(type) }
        }
        // 未指定方式（如个人中心的绑定入口）时，也列出可绑定的第三方账号
        if (!intent.hasExtra("loginType")) {
            // Runs only when the Intent has no loginType, which is also when the type above fell
            // back to email. That screen therefore shows the email form plus one button per
            // ordered third-party type.
            for (thirdParty in LoginOrderManager.getOrderedManualThirdPartyLoginTypes()) {
                addButton(thirdParty.name) { authorizeAndBind(thirdParty) }
            }
        }
    }

    private fun authorizeAndBind(type: LoginType) {
        // A failed authorization only shows a toast. The callback stays open until a later bind
        // succeeds or the activity is destroyed.
        authorize(type, { errCode -> toast("authorize fail: $errCode") }) { params -> bind(params) }
    }

    protected fun bind(params: IAccountParams) {
        // The result is moved to the UI thread before onBindResult touches views or finishes the
        // activity.
        accountService.bind(this, params) { result ->
            runOnUiThread { onBindResult(params.type, result) }
        }
    }

    private fun onBindResult(type: LoginType, result: CallResult<Unit?, BindFailResult?>) {
        val user = accountService.currentUser
        // The game is told unless one of the SDK's own screens opened the bind (callBySDK)
        if (!intent.getBooleanExtra("callBySDK", false)) {
            // A success is reported with error code 0.
            val errCode = (result as? CallResult.Error)?.errCode ?: 0
            // Uid and token fall back to 0 and an empty string when there is no current user.
            Observables.getPublic().notifyCmd(4, result.isSuccess(), user?.appUid ?: 0L, user?.appToken ?: "", type, errCode)
        }
        when (result) {
            is CallResult.Success -> {
                LLog.d(TAG, "bind success: $type")
                // Marked before finish(), so the onDestroy that follows does not also report a
                // cancel.
                finished = true
                // Nothing completes the callback on error: the activity stays open for another try
                // and only shows a toast.
                intent.getUnitCallback<BindResult>()?.onComplete(CallResult.Success(BindResult(type.name, null)))
                finish()
            }
            is CallResult.Error -> toast("bind fail: ${result.errCode}")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With forceBind the back key is ignored, so the screen does not close from back.
        if (intent.getBooleanExtra("forceBind", false)) return
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }

    override fun onDestroy() {
        // isFinishing leaves out destroys caused by recreation, such as a configuration change. A
        // finishing destroy without a successful bind reports error -6.
        if (!finished && isFinishing) {
            intent.getUnitCallback<BindResult>()?.onComplete(CallResult.Error(-6, "bind cancelled", Unit))
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "BindActivity"
    }
}
