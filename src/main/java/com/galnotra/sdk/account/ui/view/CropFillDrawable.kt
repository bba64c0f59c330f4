/*
 * Draws a wrapped drawable at its intrinsic size, scaled uniformly from the top-left so that it
 * covers the bounds, with the excess on one axis extending past the right or bottom edge. Alpha,
 * colour filter, opacity, intrinsic size and state are all passed to the wrapped drawable.
 */
package com.galnotra.sdk.account.ui.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.graphics.withScale
import kotlin.math.max

class CropFillDrawable(val drawable: Drawable) : Drawable() {
    /**
     * Uniform factor applied in draw; it is 1 whenever the bounds or the intrinsic size are
     * unusable.
     */
    private var scale = 1F

    override fun draw(canvas: Canvas) {
        // Scales around the canvas origin, which is where the wrapped drawable's bounds start
        // after onBoundsChange.
        canvas.withScale(scale, scale, pivotX = 0f, pivotY = 0f) { drawable.draw(this) }
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        @Suppress("DEPRECATION")
        return drawable.opacity
    }

    override fun getIntrinsicWidth(): Int {
        return drawable.intrinsicWidth
    }

    override fun getIntrinsicHeight(): Int {
        return drawable.intrinsicHeight
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Empty bounds, or a drawable without an intrinsic size (reported as -1), fall back to
        // stretching the drawable over the bounds without scaling.
        if (
            bounds.width() <= 0
            || bounds.height() <= 0
            || drawable.intrinsicWidth <= 0
            || drawable.intrinsicHeight <= 0
        ) {
            drawable.bounds = bounds
            scale = 1F
            return
        }

        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // The larger ratio wins so both axes are covered; for example, a 100x50 image in 200x200
        // bounds gets max(2, 4) = 4 and is drawn at 400x200.
        scale = max(
            bounds.width().toFloat() / drawable.bounds.width(),
            bounds.height().toFloat() / drawable.bounds.height(),
        )
    }

    /**
     * Forwards the state and reports whether the wrapped drawable changed.
     */
    override fun onStateChange(state: IntArray): Boolean {
        return drawable.setState(state)
    }
}
