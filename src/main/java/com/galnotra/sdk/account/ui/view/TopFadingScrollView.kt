/*
 * Disables the bottom fading edge and intercepts D-pad up and down presses before ScrollView
 * handles them. The key is consumed, with no focus move or scroll, unless FocusFinder's next
 * target lies within one maxScrollAmount of the visible window.
 */
package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.KeyEvent
import android.widget.ScrollView

/**
 * Scroll view that keeps only the top fading edge and swallows D-pad up/down
 * key presses when no focus target in that direction is within reach.
 */
class TopFadingScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    init {
        // The scroll view itself does not take focus, leaving focus to its children.
        isFocusable = false
    }

    override fun executeKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && !event.isAltPressed) {
            val direction = when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> FOCUS_DOWN
                KeyEvent.KEYCODE_DPAD_UP -> FOCUS_UP
                else -> null
            }
            if (direction != null && !hasReachableFocusTarget(direction)) {
                return true
            }
        }
        return super.executeKeyEvent(event)
    }

    override fun getBottomFadingEdgeStrength(): Float = 0f

    private fun hasReachableFocusTarget(direction: Int): Boolean {
        // When this view or nothing holds focus, FocusFinder searches without a starting view.
        val source = findFocus()?.takeIf { it !== this }
        val nextFocus = FocusFinder.getInstance().findNextFocus(this, source, direction) ?: return false
        val bounds = Rect()
        nextFocus.getDrawingRect(bounds)
        offsetDescendantRectToMyCoords(nextFocus, bounds)
        val scrollAmount = maxScrollAmount
        // Example: with scrollY 0, height 800 and maxScrollAmount 400, a target whose top is at
        // 1300 fails, since 900 > 800.
        return bounds.bottom + scrollAmount >= scrollY &&
            bounds.top - scrollAmount <= scrollY + height
    }
}
