/*
 * Lists the content-event builder names that report can choose from. fromType returns the constant
 * whose funcName exactly equals the string, or null for null or no match.
 */
package com.galnotra.sdk.adkit.report.tiktok

enum class TiktokEventFunc(val funcName: String) {
    TTAddToCartEvent("TTAddToCartEvent"),
    TTAddToWishlistEvent("TTAddToWishlistEvent"),
    TTCheckoutEvent("TTCheckoutEvent"),
    TTViewContentEvent("TTViewContentEvent"),
    TTPurchaseEvent ("TTPurchaseEvent");

    companion object {
        fun fromType(funcName: String?): TiktokEventFunc? {
            return TiktokEventFunc.values().firstOrNull { it.funcName == funcName }
        }
    }
}
