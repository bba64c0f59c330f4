/*
 * Describes one store purchase by product id and type; the two mutable fields are declared outside
 * the constructor, so equals, hashCode and copy ignore them.
 */
package com.galnotra.sdk.payment.iap

import com.galnotra.sdk.payment.cashier.CashierOptionParams

data class IapPurchaseRequest(
    val productId: String,
    val productType: IapProductType,
    val ext: String? = "",
    val notifyArea: String? = "",
) {
    var cashierOptionParams: CashierOptionParams? = null
    var downgradeLaunchType: String? = null
}
