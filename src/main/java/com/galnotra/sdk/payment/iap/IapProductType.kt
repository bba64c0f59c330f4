package com.galnotra.sdk.payment.iap

/**
 * 商品类型：[type] 与商店的商品类型取值一致（一次性商品 "inapp"，订阅 "subs"）
 */
enum class IapProductType(val type: String) {
    INAPP("inapp"),
    SUBS("subs"),
    ;
}
