/*
 * Holds a phone number and SMS code under TYPE_MOBILE_LOGIN; toString shows only the type, so
 * neither value appears in string output.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * 手机号 + 短信验证码登录 / 绑定参数
 */
class PhoneParams(
    val phoneNumber: String,
    val code: String,
) : IAccountParams {
    override val type: LoginType
        get() = LoginType.TYPE_MOBILE_LOGIN

    override fun toString(): String = "PhoneParams(type=$type)"
}
