/*
 * Turns a discount type string into its constant. fromString needs an exact, case-sensitive match
 * and returns NONE for any other input.
 */
package com.galnotra.sdk.payment.cashier

enum class LLHStoreKitDiscountType(val type:String) {
    DISCOUNT("discount"),
    REDUCTION("reduction"),
    NONE("");
    companion object {
        fun fromString(value: String): LLHStoreKitDiscountType {
            for (format in LLHStoreKitDiscountType.values()) {
                if (format.type == value) {
                    return format
                }
            }
            return NONE // Default value
        }
    }
}
