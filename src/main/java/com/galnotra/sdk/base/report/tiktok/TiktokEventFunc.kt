/*
 * Lists the content-event builders report can choose; fromType returns the constant whose funcName
 * exactly equals the given string, or null.
 */
package com.galnotra.sdk.base.report.tiktok

enum class TiktokEventFunc(val funcName: String) {
    TTAddToCartEvent("TTAddToCartEvent"),
    TTAddToWishlistEvent("TTAddToWishlistEvent"),
    TTCheckoutEvent("TTCheckoutEvent"),
    TTViewContentEvent("TTViewContentEvent"),
    TTPurchaseEvent("TTPurchaseEvent");

    companion object {
        fun fromType(funcName: String?): TiktokEventFunc? {
            return values().firstOrNull { it.funcName == funcName }
        }
    }
}
