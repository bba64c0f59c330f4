/*
 * Sets a password in one of two modes chosen by the isForgetPassword extra. Forget mode adds a
 * code field and calls forgetPwd with the account from the Intent; otherwise setPwd is called
 * without a code. Both share one callback, which finishes on success and toasts the error code on
 * failure, on the UI thread.
 */
package com.galnotra.sdk.account.ui

import android.text.InputType
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback

/**
 * 设置密码：忘记密码流程需要验证码，否则为当前登录用户设置
 */
internal class SetPasswordActivity : SimpleFormActivity() {

    override fun buildForm() {
        val account = intent.getStringExtra("account")
        val isForget = intent.getBooleanExtra("isForgetPassword", false)
        addTitle("Set password")
        // Outside forget mode there is no field, and the params carry a null code.
        val code = if (isForget) addInput("Verification code", InputType.TYPE_CLASS_NUMBER) else null
        val password = addInput("Password", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        addButton("Confirm") {
            // Unlike the code, the password is not trimmed, so leading or trailing spaces stay
            // part of it.
            val params = PassParams(account = account, code = code?.text?.toString()?.trim(), password = password.text.toString())
            val callback = ResultCallback<PassResult?, Unit?> { result ->
                runOnUiThread {
                    when (result) {
                        is CallResult.Success -> finish()
                        is CallResult.Error -> toast("set password fail: ${result.errCode}")
                    }
                }
            }
            if (isForget) accountService.forgetPwd(this, params, callback) else accountService.setPwd(this, params, callback)
        }
    }
}
