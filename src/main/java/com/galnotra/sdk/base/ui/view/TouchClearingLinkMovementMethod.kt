package com.galnotra.sdk.base.ui.view

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * 点击链接后清除选中，避免触摸后链接一直保持高亮；方向键导航时仍可选中链接
 */
class TouchClearingLinkMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(widget, buffer, event)
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            Selection.removeSelection(buffer)
        }
        return handled
    }
}
