/*
 * Binds a phone number by reusing BindActivity's flow: the form sends a bind-scene SMS code and
 * submits the trimmed phone and code as PhoneParams. Result handling, game notification, forceBind
 * and the -6 cancel callback are all inherited.
 */
package com.galnotra.sdk.account.ui

import android.text.InputType
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType

/**
 * 绑定手机号（短信验证码），结果处理同 [BindActivity]
 */
internal class BindPhoneActivity : BindActivity() {

    /**
     * Replaces the parent form entirely, so no email fields or third-party buttons appear.
     */
    override fun buildForm() {
        addTitle("Bind phone")
        val phone = addInput("Phone", InputType.TYPE_CLASS_PHONE)
        val code = addInput("Verification code", InputType.TYPE_CLASS_NUMBER)
        addButton("Send code") { sendCode(phone.text.toString().trim(), SendCodeType.PHONE, SendCodeScene.BIND) }
        addButton("Bind") { bind(PhoneParams(phoneNumber = phone.text.toString().trim(), code = code.text.toString().trim())) }
    }
}
