/*
 * Maps each store kind to its PayType and declares the per-store purchase interface, whose async
 * methods report outcomes through a ResultCallback carrying either a success value or an error
 * value.
 */
package com.galnotra.sdk.payment.iap

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.core.async.ResultCallback

/**
 * The when is exhaustive over the enum, so adding an IapPaymentType entry fails to compile until
 * it gets a PayType here.
 */
fun IapPaymentType.toPayType(): PayType = when (this) {
    IapPaymentType.GOOGLE_PLAY -> PayType.TYPE_GOOGLE
    IapPaymentType.RU_STORE -> PayType.TYPE_RU_STORE
    IapPaymentType.UNI_HUAWEI -> PayType.TYPE_UNI_HUAWEI
}

/**
 * 商店内购服务。按 [IapPaymentType.payName] 命名注册到 ServiceManager（例如 "google_play"、"ru_store"），
 * 由 [IapServiceFactory] 选用。
 */
interface IapPayService {

    val paymentType: IapPaymentType

    fun launchPurchaseFlowAsync(
        activity: Activity?,
        request: IapPurchaseRequest,
        callback: ResultCallback<IapPayResult, String>,
    )

    fun queryProductDetailsAsync(
        productType: IapProductType,
        productIds: List<String>,
        callback: ResultCallback<List<IapProductDetail>, Unit>,
    )

    /**
     * 补单：查询未完成的购买并向服务器确认
     */
    fun syncPurchasesAsync()

    fun consumeGoods(purchaseTokens: List<String>, orderIds: List<String>)

    fun proceedDeeplink(intent: Intent?)

    fun getStoreCountryCode(callback: ResultCallback<String, String>)
}
