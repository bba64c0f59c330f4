/*
 * Holds the seven agreement page URLs as non-null strings. create accepts nullable values and
 * turns each null into "", so callers test for emptiness rather than null.
 */
package com.galnotra.sdk.compliance.useragreement

/**
 * 用户协议各条款的链接，缺失的链接为空字符串
 */
data class UserAgreement(
    val privacyUrl: String,
    val termUrl: String,
    val userRuleUrl: String,
    val childSafetyUrl: String,
    val personalInfoUrl: String,
    val thirdShareInfoUrl: String,
    val privacyOutlineUrl: String
) {
    companion object {
        @JvmStatic
        fun create(
            privacyUrl: String?,
            termUrl: String?,
            userRuleUrl: String?,
            childSafetyUrl: String?,
            personalInfoUrl: String?,
            thirdShareInfoUrl: String?,
            privacyOutlineUrl: String?
        ): UserAgreement = UserAgreement(
            privacyUrl.orEmpty(),
            termUrl.orEmpty(),
            userRuleUrl.orEmpty(),
            childSafetyUrl.orEmpty(),
            personalInfoUrl.orEmpty(),
            thirdShareInfoUrl.orEmpty(),
            privacyOutlineUrl.orEmpty()
        )
    }
}
