/*
 * Pairs an accepted flag with a reason code. The three factories build the combinations used here:
 * accepted with REASON_NONE, and not accepted with REASON_NO_AGREEMENT or REASON_VERSION_UPDATED.
 * Being a data class, two statuses with the same values are equal.
 */
package com.galnotra.sdk.compliance.useragreement

/**
 * 用户协议同意状态
 *
 * @property reason 未同意的原因：[REASON_NO_AGREEMENT] 未同意过，[REASON_VERSION_UPDATED] 协议版本更新
 */
data class UserAgreementStatus(
    val isAccepted: Boolean,
    val reason: Int
) {
    companion object {
        const val REASON_NONE = 0
        const val REASON_NO_AGREEMENT = 1
        const val REASON_VERSION_UPDATED = 2

        @JvmStatic
        fun accepted(): UserAgreementStatus = UserAgreementStatus(true, REASON_NONE)

        @JvmStatic
        fun notAccepted(): UserAgreementStatus = UserAgreementStatus(false, REASON_NO_AGREEMENT)

        @JvmStatic
        fun versionUpdated(): UserAgreementStatus = UserAgreementStatus(false, REASON_VERSION_UPDATED)
    }
}
