/*
 * Stand-in for the TikTok Business SDK's content events (not served here): view content, add to cart,
 * checkout, add to wishlist and purchase, each an event of its own name whose builder also takes the
 * currency and value the reporters set.
 */
package com.tiktok.appevents.contents

import com.tiktok.appevents.base.TTBaseEvent

object TTContentsEvent {
    class Builder(eventName: String) : TTBaseEvent.Builder(eventName) {
        fun setCurrency(currency: TTContentsEventConstants.Currency) = apply { addProperty("currency", currency.name) }

        fun setValue(value: Double) = apply { addProperty("value", value) }
    }
}

object TTViewContentEvent {
    @JvmStatic
    fun newBuilder() = TTContentsEvent.Builder("ViewContent")
}

object TTAddToCartEvent {
    @JvmStatic
    fun newBuilder() = TTContentsEvent.Builder("AddToCart")
}

object TTCheckoutEvent {
    @JvmStatic
    fun newBuilder() = TTContentsEvent.Builder("Checkout")
}

object TTAddToWishlistEvent {
    @JvmStatic
    fun newBuilder() = TTContentsEvent.Builder("AddToWishlist")
}

object TTPurchaseEvent {
    @JvmStatic
    fun newBuilder() = TTContentsEvent.Builder("Purchase")
}

object TTContentsEventConstants {
    /** The currencies an event's value may be given in (ISO 4217 codes). */
    enum class Currency {
        AED, ARS, AUD, BDT, BHD, BRL, CAD, CHF, CLP, CNY, COP, CZK, DKK, DZD, EGP, EUR, GBP, HKD, HUF, IDR, ILS,
        INR, JPY, KES, KRW, KWD, KZT, MAD, MXN, MYR, NGN, NOK, NZD, OMR, PEN, PHP, PKR, PLN, QAR, RON, RUB,
        SAR, SEK, SGD, THB, TRY, TWD, UAH, USD, VND, ZAR,
    }
}
