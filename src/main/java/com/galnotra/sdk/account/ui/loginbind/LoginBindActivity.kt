/*
 * Form page that finishes a third-party login which needs a bound phone. It logs in again with
 * LoginBindAuthParams built from the earlier authorization params, using either the carrier phone
 * token or a typed phone number and SMS code. Those params must be set through setPreAuthParams
 * before a button is tapped. complete reports to the Intent callback once, clears the params and
 * finishes.
 */
package com.galnotra.sdk.account.ui.loginbind

import android.os.Bundle
import android.text.InputType
import com.galnotra.sdk.account.domestic.params.LoginBindAuthParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.ui.SimpleFormActivity
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.getCallback

/**
 * 第三方登录需要绑定手机：可直接使用运营商给出的手机（phoneToken，免验证时），或输入手机号与短信验证码。
 * 以之前的第三方授权重新登录；结果交给调起方的回调，取消时为 -9
 */
internal class LoginBindActivity : SimpleFormActivity() {

    companion object {
        /**
         * 之前的第三方授权参数（不能放入 Intent）
         */
        @Volatile
        private var preAuthParams: IAccountParams? = null

        @JvmStatic
        fun setPreAuthParams(params: IAccountParams) {
            preAuthParams = params
        }
    }

    private var done = false

    override fun buildForm() {
        val args = intent.getParcelableExtra<LoginBindPageArguments>("params")
        addTitle("Bind phone for ${args?.typeName ?: ""}")
        // The one-tap button appears only when verification may be skipped and a phone token
        // exists.
        if (args != null && args.skipPhoneVerify && !args.phoneToken.isNullOrEmpty()) {
            addButton("Use ${args.maskPhone ?: ""}") { login(LoginBindAuthParams(pre() ?: return@addButton, phoneToken = args.phoneToken)) }
        }
        val phone = addInput("Phone", InputType.TYPE_CLASS_PHONE)
        val code = addInput("Verification code", InputType.TYPE_CLASS_NUMBER)
        addButton("Send code") { sendCode(phone.text.toString().trim(), SendCodeType.PHONE, SendCodeScene.LOGIN_BIND) }
        addButton("Confirm") {
            login(LoginBindAuthParams(pre() ?: return@addButton,
                phoneNumber = phone.text.toString().trim(), code = code.text.toString().trim()))
        }
    }

    /**
     * Missing params end the page with -9, and the caller's click handler returns without logging
     * in.
     */
    private fun pre(): IAccountParams? = preAuthParams ?: run {
        complete(CallResult.Error(-9, "no pre auth params", ""))
        null
    }

    private fun login(params: LoginBindAuthParams) {
        accountService.loginOrRegister(this, params) { result ->
            runOnUiThread {
                // A failed bind only shows a toast and keeps the page open for another try;
                // success completes with an empty Bundle.
                when (result) {
                    is CallResult.Success -> complete(CallResult.Success(Bundle()))
                    is CallResult.Error -> toast("bind fail: ${result.errCode}")
                }
            }
        }
    }

    private fun complete(result: CallResult<Bundle, String>) {
        if (done) return
        done = true
        preAuthParams = null
        intent.getCallback<Bundle, String>()?.onComplete(result)
        finish()
    }

    override fun onDestroy() {
        // Cancel is reported only when the page is finishing without a prior complete, so a
        // destroy for a configuration change reports nothing.
        if (!done && isFinishing) {
            done = true
            intent.getCallback<Bundle, String>()?.onComplete(CallResult.Error(-9, "cancelled", ""))
        }
        super.onDestroy()
    }
}
