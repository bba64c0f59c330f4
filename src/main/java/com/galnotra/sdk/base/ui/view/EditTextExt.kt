/*
 * Extensions for showing and hiding the soft keyboard, a clear button, password visibility and
 * trimmed text. The password toggle keeps no state of its own: visibility is read from and written
 * to the variation bits of inputType, and the button icon is redrawn from that after each click.
 */
package com.galnotra.sdk.base.ui.view

import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isInvisible
import com.galnotra.sdk.base.ui.R

fun View.showSoftInput() {
    requestFocus()
    // Focus is requested even when no insets controller is returned and the keyboard is not shown.
    ViewCompat.getWindowInsetsController(this)?.show(WindowInsetsCompat.Type.ime())
}

fun View.hideSoftInput() {
    clearFocus()
    ViewCompat.getWindowInsetsController(this)?.hide(WindowInsetsCompat.Type.ime())
}

/** 已挂到窗口则立即唤起输入法，否则等挂到窗口后再唤起。 */
fun View.showSoftInputOnAttach() {
    if (ViewCompat.isAttachedToWindow(this)) {
        showSoftInput()
        return
    }
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // The listener removes itself first, so the keyboard is raised only on the first
            // attach.
            v.removeOnAttachStateChangeListener(this)
            v.showSoftInput()
        }
        override fun onViewDetachedFromWindow(v: View) {}
    })
}

fun EditText.setClearButton(button: View) {
    button.isFocusable = true
    button.setOnClickListener { setText("") }
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // isInvisible hides the button but keeps its layout space, so the field does not
            // shift.
            button.isInvisible = s.isNullOrEmpty()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    })
    // Clearing the text fires the watcher, so the button starts hidden and any earlier text is
    // dropped.
    setText("")
}

var EditText.isPasswordVisible: Boolean
    get() = inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    set(value) {
        // The selection is saved so the cursor and selection stay in place across the inputType
        // change.
        val (start, end) = selectionStart to selectionEnd

        // Class and flag bits are kept, and only the variation bits are replaced.
        inputType = (if (value) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD) or
                (InputType.TYPE_MASK_VARIATION.inv() and inputType)

        setSelection(start, end)
        // The bold typeface is set again after inputType, because changing inputType can change
        // the typeface.
        typeface = Typeface.DEFAULT_BOLD
    }

fun EditText.setPasswordToggle(button: ImageButton) {
    typeface = Typeface.DEFAULT_BOLD
    button.updateIcon(this)
    button.setOnClickListener {
        isPasswordVisible = !isPasswordVisible
        button.updateIcon(this)
    }
}

private fun ImageButton.updateIcon(text: EditText) {
    setImageResource(
        if (text.isPasswordVisible) R.drawable.lilith_sdk_icon_password_visible
        else R.drawable.lilith_sdk_icon_password_invisible
    )
}

val EditText.value: String
    get() = text?.toString().orEmpty().trim()
