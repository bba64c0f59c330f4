/*
 * Wraps an email EditText. The optional clear button is wired up at construction, and validate
 * checks the trimmed text and shows a toast when it fails.
 */
package com.galnotra.sdk.account.ui.view

import android.view.View
import android.widget.EditText
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.FormatValidator

/**
 * 邮箱输入框：清除按钮（有输入时显示），校验不通过时提示
 */
class EmailInput(val editText: EditText, clearButton: View? = null) {

    init {
        bindClearButton(editText, clearButton)
    }

    fun validate(): Boolean {
        // The text is trimmed first, so surrounding spaces do not fail validation.
        if (FormatValidator.checkEmailValid(editText.text?.toString()?.trim())) return true
        Toasts.show(editText.context, R.string.lilith_sdk_input_email_number_error)
        return false
    }
}

internal fun bindClearButton(editText: EditText, clearButton: View?) {
    clearButton ?: return
    // Hides the button when the field is null or empty and shows it otherwise. It runs once now
    // and after every text change, including the change made by the clear click itself.
    fun refresh() {
        clearButton.visibility = if (editText.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
    refresh()
    clearButton.setOnClickListener { editText.setText("") }
    editText.addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: android.text.Editable?) = refresh()
    })
}
