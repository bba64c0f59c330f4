/*
 * Dialog that sends a code when first created and lets the user resend it or submit the typed
 * code. The account is kept in arguments, so it survives recreation, but both lambdas are plain
 * fields set only by the secondary constructor. After recreation they are null, and onCreate
 * dismisses the dialog. Button listeners are attached in the show listener so taps do not close
 * the dialog. The onVerifyCode receiver is the modal itself, so the caller can dismiss it.
 */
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
 * 验证码弹窗：打开时向 account（放在 arguments 里）发送验证码（失败时提示），输入验证码后交给 [onVerifyCode]。
 * 系统重建（旋转、进程恢复）时用无参构造，回调无法随之恢复，弹窗随即关闭
 */
class CodeVerifyModal() : DialogFragment() {

    /**
     * The SendCodeStatus returned is ignored here; only a thrown exception reaches the user.
     */
    private var sendCode: (suspend (isResend: Boolean) -> SendCodeStatus)? = null
    private var onVerifyCode: (CodeVerifyModal.(code: String) -> Unit)? = null

    /**
     * @param sendCode 发送验证码，参数为是否是再次发送
     */
    constructor(
        account: String,
        sendCode: suspend (isResend: Boolean) -> SendCodeStatus,
        onVerifyCode: CodeVerifyModal.(code: String) -> Unit,
    ) : this() {
        arguments = Bundle().apply { putString("account", account) }
        this.sendCode = sendCode
        this.onVerifyCode = onVerifyCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onVerifyCode == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val codeInput = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setSingleLine()
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = arguments?.getString("account") })
            addView(codeInput)
        }
        val dialog = AlertDialog.Builder(context)
            .setView(content)
            .setPositiveButton("Verify", null)
            .setNeutralButton("Resend", null)
            .create()
        // 按钮点击后弹窗不自动关闭，由调用方在验证结束后关闭
        dialog.setOnShowListener {
            // Setting the listener after show replaces AlertDialog's default handler, which would
            // dismiss the dialog; that is why the builder was given null listeners.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                onVerifyCode?.invoke(this@CodeVerifyModal, codeInput.text.toString().trim())
            }
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { send(true) }
        }
        // A restored dialog does not send again, so recreation does not request a second code.
        if (savedInstanceState == null) send(false)
        return dialog
    }

    private fun send(isResend: Boolean) {
        lifecycleScope.launch {
            try {
                sendCode?.invoke(isResend)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                SendCodeErrorHelper.showSendCodeError(requireContext(), e)
            }
        }
    }
}
