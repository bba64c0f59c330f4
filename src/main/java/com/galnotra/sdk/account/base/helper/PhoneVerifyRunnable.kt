/*
 * Builds a Runnable that asks the server to send a game-auth code to the phone bound to appUid. On
 * success it shows a numeric input dialog on the UI thread, and the entered code completes the
 * continuation. A send error, a finishing activity or the Cancel button completes it with a
 * GeneralException instead. maskPhone is used only as the dialog title and hint.
 */
package com.galnotra.sdk.account.base.helper

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import com.galnotra.sdk.account.AccountServiceImpl
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ContinuationOnce
import com.galnotra.sdk.core.async.GeneralException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 登录时强制验证手机：向账号绑定的手机（[maskPhone]）发送验证码，弹窗输入后以验证码继续；
 * 发送失败或取消时以 GeneralException 结束
 */
internal fun phoneVerifyRunnable(
    activity: Activity,
    appUid: Long,
    appId: Int,
    maskPhone: String?,
    continuation: ContinuationOnce<String>,
): Runnable = Runnable {
    AccountServiceImpl.sendCodeByUid(
        appId.toString(), appUid.toString(), SendCodeType.PHONE, SendCodeScene.GAME_AUTH
    ) { result ->
        if (result is CallResult.Error) {
            // The server's code and message are passed through, and no dialog is shown.
            continuation.resumeWithException(GeneralException(result.errCode, result.errMsg, null))
            return@sendCodeByUid
        }
        // The dialog is built on the UI thread because the send callback's thread is not fixed
        // here.
        activity.runOnUiThread { showCodeInput(activity, maskPhone, continuation) }
    }
}

private fun showCodeInput(activity: Activity, maskPhone: String?, continuation: ContinuationOnce<String>) {
    // Showing a dialog on a finishing or destroyed activity fails, so the flow ends with 10020022
    // instead.
    if (activity.isFinishing || activity.isDestroyed) {
        continuation.resumeWithException(GeneralException(10020022, "show phone verify fail, activity is finishing"))
        return
    }
    val input = EditText(activity).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        hint = maskPhone ?: ""
    }
    // The dialog cannot be dismissed by back or an outside tap, so only OK or Cancel resumes the
    // continuation. OK passes the trimmed text, which may be empty, and Cancel fails with -6.
    AlertDialog.Builder(activity)
        .setTitle(maskPhone ?: "")
        .setView(input)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok) { _, _ ->
            continuation.resume(input.text.toString().trim())
        }
        .setNegativeButton(android.R.string.cancel) { _, _ ->
            continuation.resumeWithException(GeneralException(-6, "phone verify cancelled"))
        }
        .show()
}
