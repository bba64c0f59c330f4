package com.galnotra.sdk.base.ui.view

import android.graphics.Color
import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.widget.TextView

/**
 * A single instance is shared by every TextView this is applied to.
 */
private val TOUCH_CLEARING_LINK_MOVEMENT = TouchClearingLinkMovementMethod()

// 40% blue ; Applied to TextView highlightColor
private val LINK_SELECTION_HIGHLIGHT_COLOR = Color.parseColor("#660099FF")

/**
 * Make this [TextView]'s [android.text.style.ClickableSpan] links usable:
 *
 * 1. its [android.text.method.MovementMethod] becomes [TouchClearingLinkMovementMethod];
 * 2. the link selection highlight is [LINK_SELECTION_HIGHLIGHT_COLOR];
 * 3. when the view gains focus and its text holds exactly one link, that link is
 *    selected via [Selection.setSelection].
 */
fun TextView.enableLinkNavigation() {
    movementMethod = TOUCH_CLEARING_LINK_MOVEMENT
    applyLinkSelectionHighlight()
    selectSoleLinkOnFocus()
}

/**
 * Sets the highlight color used for selected links.
 */
fun TextView.applyLinkSelectionHighlight() {
    highlightColor = LINK_SELECTION_HIGHLIGHT_COLOR
}

/**
 * When this view gains focus and its text holds exactly one [ClickableSpan],
 * selects that link.
 */
private fun TextView.selectSoleLinkOnFocus() {
    // Replaces any focus-change listener previously set on this view.
    setOnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
            // Text that is not Spannable carries no selectable spans, so nothing happens.
            val spannable = text as? Spannable ?: return@setOnFocusChangeListener
            val link = spannable
                .getSpans(0, spannable.length, ClickableSpan::class.java)
                .singleOrNull() ?: return@setOnFocusChangeListener
            Selection.setSelection(
                spannable,
                spannable.getSpanStart(link),
                spannable.getSpanEnd(link)
            )
        }
    }
}

/**
 * Sets the bounds of this TextView's relative compound drawables to a [sizePx]
 * square and re-applies them.
 */
fun TextView.setCompoundDrawableSize(sizePx: Int) {
    val drawables = compoundDrawablesRelative
    for (d in drawables) {
        d?.setBounds(0, 0, sizePx, sizePx)
    }
    // Re-applying is needed for the new bounds to take effect. Null slots stay null. Example:
    // sizePx 48 makes each drawable 48×48 px.
    setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
}
