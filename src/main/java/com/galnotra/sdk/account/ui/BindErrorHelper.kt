/*
 * Turns account-binding errors into user feedback. showBindFail logs the error, does nothing more
 * for cancellations, picks a message with getErrorTips and shows it either as a non-cancelable
 * alert or as a toast, calling onBindFail afterwards. getErrorTips maps GeneralException codes to
 * string resources, falls back to CommonErrorHelper for codes it does not list, and gives a
 * connection message for any other Throwable.
 */
package com.galnotra.sdk.account.ui

import android.content.Context
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException

object BindErrorHelper {

    fun showBindFail(
            context: Context,
            e: Throwable,
            params: IAccountParams,
            onBindFail: (Throwable) -> Unit = {},
    ) {
        LLog.w("AccountBind", "bind fail, loginType=${params.type} ", e)
        // onBindFail is not called for a cancellation.
        if (e is CancellationException) {
            // 用户取消
            return
        }
        var tips = getErrorTips(context, e)
        // On the alert path onBindFail runs only when the confirm button is pressed; on the toast
        // path it runs straight after the toast.
        if (shouldShowAlert(e)) {
            showAlert(context, tips) {
                onBindFail(e)
            }
        } else {
            Toasts.show(context, tips)
            onBindFail(e)
        }
    }

    // 这些错误码需要弹窗确认
    private fun shouldShowAlert(e: Throwable): Boolean {
        // Only a GeneralException can trigger an alert.
        if (e !is GeneralException) {
            return false
        }
        return when (e.errCode) {
            12006,
            12007,
            12106 -> true
            else -> false
        }
    }

    private fun showAlert(context: Context, message: CharSequence, onConfirm: () -> Unit) {
        // The dialog is not cancelable, so onConfirm is reached through the confirm button.
        Alert.Builder(context)
                .setCancelable(false).setMessage(message).setConfirmButton { dialog, button ->
                    onConfirm()
                }.show()
    }

    internal fun getErrorTips(context: Context, e: Throwable): CharSequence {
        if (e !is GeneralException) {
            // Any Throwable that is not a GeneralException gets the connection error text,
            // whatever its type.
            return context.getString(R.string.lilith_sdk_abroad_err_connection, "")
        }
        // For example, code 12106 gets the already-linked text here and, being listed in
        // shouldShowAlert, is shown as an alert; 12100 gets its own text but is shown as a toast.
        return when (e.errCode) {
            12106 -> context.getString(R.string.lilith_sdk_err_account_already_linked)

            12100 -> context.getString(R.string.lilith_sdk_pgs_validate_fail)

            12117 -> context.getString(R.string.lilith_sdk_wechat_bind_union_mismatch)

            12016, 12017 -> {
                context.getString(R.string.lilith_sdk_server_account_status_invalid)
            }

            11406 -> context.getString(R.string.lilith_sdk_email_bindfail)

            12004, 12005 -> {
                context.getString(R.string.lilith_sdk_request_param_error)
            }

            12008 -> {
                context.getString(R.string.lilith_sdk_email_mailhasbind)
            }

            12003, 12022 -> context.getString(R.string.lilith_sdk_email_hasbind)

            12006 -> context.getString(R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips)

            12007 -> context.getString(R.string.lilith_sdk_bind_phone_has_bound)

            else -> CommonErrorHelper.getErrorTips(context, e)
        }
    }
}
