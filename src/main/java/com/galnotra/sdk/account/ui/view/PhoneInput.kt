/*
 * Wraps a phone EditText. The init block hooks up the clear button, and validate strips spaces
 * before checking, showing a toast and returning false on empty or badly formatted input.
 */
package com.galnotra.sdk.account.ui.view

import android.view.View
import android.widget.EditText
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.FormatValidator

/**
 * 手机号输入框：清除按钮（有输入时显示）；校验时忽略空格，空或格式不对时提示
 */
class PhoneInput(val editText: EditText, clearButton: View) {

    init {
        bindClearButton(editText, clearButton)
    }

    fun validate(): Boolean {
        // Only spaces are removed, so "12 34" is checked as "1234"; null text becomes an empty
        // string.
        val phone = editText.text?.toString()?.replace(" ", "").orEmpty()
        return when {
            phone.isEmpty() -> {
                Toasts.show(editText.context, R.string.lilith_sdk_err_empty_phone_number)
                false
            }
            !FormatValidator.checkPhoneNumValid(phone) -> {
                Toasts.show(editText.context, R.string.lilith_sdk_err_invalid_phone_number)
                false
            }
            else -> true
        }
    }
}
