/*
 * A one-character input cell. A FrameLayout wraps a styled TextView that shows either a character
 * or a blinking coloured cursor. The TextView's background is moved onto the frame, and
 * refreshResponsive later swaps that background and the text size for a new configuration.
 */
package com.galnotra.sdk.base.ui.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.galnotra.sdk.base.ui.R
import kotlin.math.roundToInt

internal class DigitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val textView = TextView(context, attrs, 0, R.style.Widget_LilithSDK_InputDigit)
    private val cursor = SpannableStringBuilder("|").apply {
        // The cursor colour is resolved from attrs and the context theme, with black when
        // colorControlActivated is not found.
        val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.colorControlActivated))
        val color = array.getColor(0, Color.BLACK)
        array.recycle()
        setSpan(ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    private val blinkAnim = AlphaAnimation(1f, 0f).apply {
        repeatMode = Animation.REVERSE
        repeatCount = Animation.INFINITE
        // Rounding makes the alpha jump instead of fade. A fraction below 0.5 keeps it opaque and
        // 0.5 or above makes it transparent, so with 500 ms and REVERSE the cursor shows and hides
        // in roughly half-second steps.
        interpolator = Interpolator { it.roundToInt().toFloat() }
        duration = 500L
    }

    init {
        // The frame owns the background so refreshResponsive can replace it without the TextView
        // drawing a second one.
        background = textView.background
        textView.background = null
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setState(ch: Char?, showCursor: Boolean) {
        textView.text = ch?.toString()
        if (showCursor) {
            // The cursor overwrites the character just set, so a cell shows one or the other,
            // never both.
            textView.text = cursor
            startBlink()
        } else {
            stopBlink()
        }
    }

    fun refreshResponsive(resources: android.content.res.Resources, theme: android.content.res.Resources.Theme) {
        val tv = TypedValue()
        theme.resolveAttribute(R.attr.lilithSdkInputDigitBackground, tv, true)
        // resourceId stays 0 when the attribute does not resolve to a resource, and then the
        // current background is kept.
        if (tv.resourceId != 0) {
            background = ResourcesCompat.getDrawable(resources, tv.resourceId, theme)
        }
        // 配置变化后把新的字号重新应用到内部 TextView
        textView.setTextSize(
            android.util.TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.lilith_sdk_profile_mobile_font_size_md),
        )
    }

    private fun startBlink() {
        // Clearing first restarts the blink from its opaque start on every setState call with a
        // cursor.
        textView.clearAnimation()
        textView.startAnimation(blinkAnim)
    }

    private fun stopBlink() {
        textView.clearAnimation()
    }
}
