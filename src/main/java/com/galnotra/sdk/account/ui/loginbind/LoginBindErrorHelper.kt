/*
 * Turns login and bind failures into feedback for the user. Cancellations are swallowed, and
 * exceptions that are not GeneralException get a generic toast. GeneralException codes are checked
 * in a fixed order: the common table, the login alert, code 11038, the change-phone table, then
 * the bind table. The first match shows a toast or a blocking alert and may call a navigation
 * callback. Codes that match none of these come back as Result.failure so the caller can handle
 * them.
 */
package com.galnotra.sdk.account.ui.loginbind

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.galnotra.sdk.account.ui.LoginErrorHelper
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 *
 * @Description: 登录/绑定 错误处理封装
 *
 */
object LoginBindErrorHelper {

    /**
     * 处理登录/绑定业务发生的异常
     * - 取消错误：取消事件
     * - 服务错误：根据错误码
     *
     * @return 未处理的异常以 failure 返回，已处理则返回 success
     */
    suspend fun handleLoginBindError(
        activity: Activity,
        e: Throwable,
        onBackToInputPhone: () -> Unit = {},
        onBackToLogin: () -> Unit = {}
    ): Result<Unit> {
        try {
            // 取消异常直接认为处理成功
            if (e is CancellationException) {
                return Result.success(Unit)
            }

            // Errors without a server error code cannot be matched against the code tables below,
            // so they only get a generic tip.
            if (e !is GeneralException) {
                Toasts.show(activity, CommonErrorHelper.getErrorTips(activity, e))
                return Result.success(Unit)
            }

            // 通用错误提示
            val commonErrTips = getCommonErrorTips(activity, e.errCode)
            // Common codes win over every later branch and never navigate; for example, code 905
            // falls in 901 until 911 and shows the internal-error text with "(905)" appended.
            if (!commonErrTips.isNullOrBlank()) {
                Toasts.show(activity, commonErrTips)
                return Result.success(Unit)
            }

            // 需要弹窗提示的登录错误
            if (LoginErrorHelper.shouldShowAlert(e)) {
                val tips = LoginErrorHelper.getLoginErrorTips(activity, e)

                // showAlert suspends until the user confirms, so onBackToLogin runs only after the
                // dialog is dismissed.
                showAlert(activity, tips)
                onBackToLogin.invoke()

                return Result.success(Unit)
            }

            // Code 11038 gets its own blocking alert and then, after confirmation, the same return
            // to login.
            if (e.errCode == 11038) {
                showAlert(
                    activity,
                    activity.getString(R.string.lilith_sdk_login_bind_account_activate_content)
                )

                onBackToLogin.invoke()

                return Result.success(Unit)
            }

            // 切换手机的提示
            val changePhoneErrorTips = getChangePhoneErrorTips(activity, e.errCode)
            // Order matters for shared codes: 12003 appears in both this table and the bind table,
            // so it always lands here and returns to phone input instead of login.
            if (!changePhoneErrorTips.isNullOrBlank()) {
                Toasts.show(activity, changePhoneErrorTips)
                onBackToInputPhone()
                return Result.success(Unit)
            }

            // 绑定相关错误提示
            val bindErrorTips = getBindErrorTips(activity, e.errCode)
            if (!bindErrorTips.isNullOrBlank()) {
                Toasts.show(activity, bindErrorTips)
                onBackToLogin()
                return Result.success(Unit)
            }

            // 如果未捕获成功，当做未处理异常
            return Result.failure(e)
        } catch (e: Throwable) {
            // Cancellation raised while an alert is suspended must propagate so the coroutine
            // really stops; anything else thrown while giving feedback is only logged.
            if (e is CancellationException) {
                throw e
            }
            LLog.e(TAG, "handleLoginBindError error", e)
        }

        // Reached only after the catch block has logged a non-cancellation error, which still
        // counts as handled.
        return Result.success(Unit)
    }



    // 通用错误提示
    private fun getCommonErrorTips(context: Context, code: Int): CharSequence? {
        // The range 901 until 911 excludes 911, so it covers 901 to 910.
        return when (code) {
            -2, 30990001 -> context.getString(R.string.lilith_sdk_abroad_err_network)
            500, 1001, in 901 until 911 -> {
                "${context.getString(R.string.lilith_sdk_server_internal_error_new)}($code)"
            }
            11010, 11023 -> context.getString(R.string.lilith_sdk_verify_code_fail)
            11013, 11014, 12010 -> context.getString(R.string.lilith_sdk_server_user_not_found)
            else -> null
        }
    }

    // 切换手机提示
    private fun getChangePhoneErrorTips(context: Context, errCode: Int): CharSequence? {
        return when (errCode) {
            // Unlike the common table, the code here is appended inside full-width parentheses.
            11031, 11032, 11034 -> {
                "${context.getString(R.string.lilith_sdk_one_key_auth_failed)}（$errCode）"
            }
            12003 -> context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_email_hasbind)
            12007 -> context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_bind_phone_has_bound)
            12008 -> context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_email_mailhasbind)
            else -> null
        }
    }

    // 绑定相关错误提示
    private fun getBindErrorTips(context: Context, errCode: Int): CharSequence? {
        return when (errCode) {
            12003, 12022 -> context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_email_hasbind)
            12006 -> context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_new_bind_account_dialog_content_has_bind_tips)
            12106 -> context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_err_account_already_linked)
            12004, 12005 -> context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_request_param_error)
            12016, 12017 -> context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_server_account_status_invalid)
            11025 -> context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_account_token_invalid)
            12100 -> context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_pgs_validate_fail)
            else -> null
        }
    }

    /**
     * 展示错误提示的 Alert，点击确认后恢复
     */
    private suspend fun showAlert(activity: Activity, tips: CharSequence): Boolean {
        // The dialog cannot be cancelled, so only the confirm button resumes the coroutine, always
        // with true; if the coroutine is cancelled first, the dialog is dismissed.
        return suspendCancellableCoroutine { cont ->
            Alert.Builder(activity)
                .setCancelable(false)
                .setMessage(tips)
                .setConfirmButton(DialogInterface.OnClickListener { _, _ -> cont.resume(true) })
                .show()
                .also { dialog -> cont.invokeOnCancellation { dialog.dismiss() } }
        }
    }

    private val TAG = "LoginBindErrorHelper"
}
