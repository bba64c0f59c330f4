/*
 * Holder for change-password input. toString shows only the account, so the passwords stay out of
 * any printed form.
 */
package com.galnotra.sdk.account.abroad.bean

/**
 * 修改密码参数
 */
class ChangePassParams(
    var account: String? = null,
    var oldPassword: String? = null,
    var newPassword: String? = null,
) {
    override fun toString(): String = "ChangePassParams(account=$account)"
}
