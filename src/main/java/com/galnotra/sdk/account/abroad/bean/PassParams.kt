/*
 * Holder for set or reset password input. toString prints only the account.
 */
package com.galnotra.sdk.account.abroad.bean

/**
 * 设置 / 找回密码参数：账号、验证码与新密码
 */
class PassParams(
    var account: String? = null,
    var code: String? = null,
    var password: String? = null,
) {
    override fun toString(): String = "PassParams(account=$account)"
}
