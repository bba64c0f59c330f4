/*
 * Builds the cashier web page URL for an in-app purchase by adding game, account, bonus, locale,
 * orientation and SDK version query parameters to the cashier URL from a decision result.
 * getInstance hands out one shared instance through a weak reference, so a new one is made once
 * the old one has been garbage collected. Any failure while building is logged and returns an
 * empty string.
 */
package com.galnotra.sdk.payment.cashier

import android.net.Uri
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.payment.iap.IapPurchaseRequest
import java.lang.ref.WeakReference

internal class CashierUtils private constructor() {

    /**
     * Parameters go after any query the cashier URL already has; a missing region, bonus name or
     * trace id becomes an empty string.
     */
    fun buildCashierUrl(request: IapPurchaseRequest, data: LLHStoreKitCashierDecisionResult): String {
        try {
            val accountService: AccountService by inject()
            val builder: Uri.Builder? = Uri.parse(data.cashierUrl)?.buildUpon()
            builder?.apply {
                appendQueryParameter("game_id", SDKConfig.getConfigParams().gameId)
                appendQueryParameter("sdk_region", accountService.getCurrentUser()?.userInfo?.sdkServerRegion ?: "")
                appendQueryParameter("app_id", SDKConfig.getConfigParams().appId)
                appendQueryParameter("app_uid", accountService.getCurrentUser()?.appUid.toString())
                appendQueryParameter("open_id", accountService.getCurrentUser()?.userInfo?.gmOpenId.toString())
                appendQueryParameter("bonus_name", request.cashierOptionParams?.bonusName ?: "")
                appendQueryParameter("bonus_quantity", request.cashierOptionParams?.bonusQuantity.toString())
                appendQueryParameter("payment_trace_id", request.cashierOptionParams?.paymentTraceId ?: "")
                appendQueryParameter("locale", DeviceUtils.getLilithLanguageCode(SDKConfig.getLocale()))
                // Landscape screen orientation values
                appendQueryParameter("landscape", when (BaseActivity.getOrientation()) {
                    // Four orientation codes give "1" and all others give "0"; for example, a
                    // getOrientation() result of 8 sends landscape=1, and 1 sends landscape=0.
                    0 -> "1"
                    8 -> "1"
                    11 -> "1"
                    6 -> "1"
                    else -> "0"
                })
                appendQueryParameter("orientation", DeviceUtils.getLandscapeDirection(SDKUIState.getInstance().gameActivity))
                appendQueryParameter("park_sdk_version", AppUtils.getSDKVersionName(SDKConfig.getContext()))
            }
            return builder?.build().toString()
        } catch (e: Exception) {
            // Any exception from reading config, user or device data ends up here, so callers get
            // "" rather than a partial URL.
            LLog.w("CashierUtils", "buildCashierUrl error", e)
            return ""
        }
    }


    companion object {
        /**
         * Held weakly, so the singleton does not keep itself alive, and getInstance rebuilds it
         * after collection.
         */
        private var instanceRef: WeakReference<CashierUtils>? = null

        fun getInstance(): CashierUtils {
            var instance = instanceRef?.get()
            if (instance == null) {
                instance = CashierUtils()
                instanceRef = WeakReference(instance)
            }
            return instance
        }
    }

}
