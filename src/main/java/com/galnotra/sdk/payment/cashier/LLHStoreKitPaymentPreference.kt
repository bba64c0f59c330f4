/*
 * Turns a payment preference string into its constant. fromString needs an exact, case-sensitive
 * match and returns UNKNOW for any other input.
 */
package com.galnotra.sdk.payment.cashier

enum class LLHStoreKitPaymentPreference(val type:String) {
    CASHIER("cashier"),
    NATIVE("native"),
    UNKNOW("");
    companion object {
        fun fromString(value: String): LLHStoreKitPaymentPreference {
            for (format in LLHStoreKitPaymentPreference.values()) {
                if (format.type == value) {
                    return format
                }
            }
            return UNKNOW // Default value
        }
    }
}
