/*
 * Defines phone or email verification and the page inputs; every text field is optional and
 * defaults to null.
 */
package com.galnotra.sdk.account.security

/**
 * 账号验证方式
 */
enum class AccountVerificationType {
    PHONE,
    EMAIL,
}

/**
 * 账号验证页的参数：验证方式，以及页面上的区号提示、标题与说明
 */
class AccountVerificationParams(
    val type: AccountVerificationType,
    val notifyArea: String? = null,
    val title: String? = null,
    val description: String? = null,
)
