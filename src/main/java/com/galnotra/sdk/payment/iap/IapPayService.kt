package com.galnotra.sdk.payment.iap

import com.galnotra.sdk.common.constant.PayType

/**
 * Exhaustive: a new IapPaymentType entry won't compile until mapped here.
 */
fun IapPaymentType.toPayType(): PayType = when (this) {
    IapPaymentType.GOOGLE_PLAY -> PayType.TYPE_GOOGLE
    IapPaymentType.RU_STORE -> PayType.TYPE_RU_STORE
    IapPaymentType.UNI_HUAWEI -> PayType.TYPE_UNI_HUAWEI
}
