package com.galnotra.sdk.account.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * 验证码弹窗：打开时向 [account] 发送验证码（失败时提示），输入验证码后交给 [onVerifyCode]
 *
 * @param sendCode 发送验证码，参数为是否是再次发送
 */
class CodeVerifyModal(
    private val account: String,
    private val sendCode: suspend (isResend: Boolean) -> SendCodeStatus,
    private val onVerifyCode: CodeVerifyModal.(code: String) -> Unit,
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val codeInput = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setSingleLine()
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = account })
            addView(codeInput)
        }
        val dialog = AlertDialog.Builder(context)
            .setView(content)
            .setPositiveButton("Verify", null)
            .setNeutralButton("Resend", null)
            .create()
        // 按钮点击后弹窗不自动关闭，由调用方在验证结束后关闭
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                onVerifyCode(this@CodeVerifyModal, codeInput.text.toString().trim())
            }
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { send(true) }
        }
        if (savedInstanceState == null) send(false)
        return dialog
    }

    private fun send(isResend: Boolean) {
        lifecycleScope.launch {
            try {
                sendCode(isResend)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                SendCodeErrorHelper.showSendCodeError(requireContext(), e)
            }
        }
    }
}
