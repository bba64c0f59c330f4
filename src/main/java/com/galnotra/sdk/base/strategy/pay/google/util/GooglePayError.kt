/*
 * Maps numeric payment error codes to localized messages through getErrorMsg, which reads each
 * message from the string resources of the passed Context. Code 12 and any code without its own
 * case yield an empty string, so callers get text only for the codes listed here.
 */
package com.galnotra.sdk.base.strategy.pay.google.util

import android.content.Context
import com.galnotra.sdk.common.error.IComplexError
import com.galnotra.sdk.plugin_pay.pay_google.R

/**
 * Singleton implementation of IComplexError that holds no state, so the same object serves every
 * caller and context.
 */
object GooglePayError: IComplexError {

    override fun getErrorMsg(context: Context, errCode: Int): String {

        when (errCode){
            1 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_user_cancel)
            }
            2 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_service_unavailable)
            }
            // Codes 3 and -2 resolve to the same message resource.
            3 -> {
                return context.getString(R.string.lilith_sdk_err_google_pay_not_valid)
            }

            4 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_item_unavailable)
            }
            5 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_develop_error)
            }
            6 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_error)
            }
            // Code 12 has its own case but still gives an empty message, the same result as an
            // unknown code.
            12 -> {
                return ""
            }
            8 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_item_not_owned)
            }
            -2 -> {
                return context.getString(R.string.lilith_sdk_err_google_pay_not_valid)
            }
            // The large codes here, along with 13022, 13023, 905 and 11404, each map to their own
            // message; their order does not matter, because the when matches exactly one value per
            // case.
            10036106 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_billingmanager_null)
            }
            10036107 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_purchase_list_null)
            }
            10036100 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_purchase_null)
            }
            10036126 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_purchase_failed)
            }
            13023 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_purchase_state_invalid)
            }

            13022 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_purchase_sign_invalid)
            }
            -1 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_service_disconnect)
            }
            905 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_remote_call_failed)
            }
            11404 -> {
                return context.getString(R.string.lilith_sdk_err_google_payment_token_invalid)
            }
            else -> {
                return ""
            }

        }
    }
}
