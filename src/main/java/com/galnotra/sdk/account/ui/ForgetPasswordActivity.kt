/*
 * Starts a password reset. The email field is prefilled from the account extra, Send code requests
 * a reset-scene code, and Next opens the set-password screen in forget mode with the trimmed
 * email, then closes this screen.
 */
package com.galnotra.sdk.account.ui

import android.text.InputType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType

/**
 * 忘记密码：向邮箱发送验证码，然后设置新密码
 */
internal class ForgetPasswordActivity : SimpleFormActivity() {

    override fun buildForm() {
        addTitle("Forgot password")
        val email = addInput("Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        email.setText(intent.getStringExtra("account") ?: "")
        addButton("Send code") { sendCode(email.text.toString().trim(), SendCodeType.EMAIL, SendCodeScene.RESET_PWD) }
        addButton("Next") {
            // Next does not check that a code was sent; the code itself is entered on the next
            // screen.
            AccountNavigator.showSetPassword(this, email.text.toString().trim(), isForgetPassword = true, showBack = true)
            finish()
        }
    }
}
