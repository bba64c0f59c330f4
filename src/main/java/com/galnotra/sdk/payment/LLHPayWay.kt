/*
 * Two-constant enum, so any exhaustive when over it needs both Iap and Price.
 */
package com.galnotra.sdk.payment

/**
 * 支付方式：按商品（商店内购，[LLHProductPayParams]）或按价格（渠道/第三方支付，[LLHPricePayParams]）
 */
enum class LLHPayWay {
    Iap,
    Price,
}
