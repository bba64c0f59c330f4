/*
 * Names each supported store by a payName string; fromType returns the exactly matching entry, or
 * null for a null or unknown name.
 */
package com.galnotra.sdk.payment.iap

enum class IapPaymentType(val payName: String) {

    GOOGLE_PLAY("google_play"),
    RU_STORE("ru_store"),
    UNI_HUAWEI("uni_huawei"),
    ;

    companion object {
        fun fromType(
            name: String?,
        ): IapPaymentType? {
            return entries.firstOrNull { it.payName == name }
        }
    }
}
