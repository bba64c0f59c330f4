/*
 * Supplies fallback values for the one-key login UI: panel builders that return null, rounded
 * backgrounds drawn from a shared helper, fixed text colors and a fixed set of size metrics. None
 * of these functions keeps state, and each drawable call builds a new object.
 */
package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup

/*
 * Defaults of OneKeyLoginUIDelegate: a plain light shell, no extra title or bottom panel.
 */

@Suppress("UNUSED_PARAMETER")
fun defaultTitlePanel(activity: Activity, parent: ViewGroup, isPrivacyChecked: () -> Boolean): View? = null

/**
 * Parameters are ignored; returning null means no panel view is produced.
 */
@Suppress("UNUSED_PARAMETER")
fun defaultBottomPanel(activity: Activity, parent: ViewGroup, isPrivacyChecked: () -> Boolean): View? = null

/**
 * Converts the dp radius to pixels by display density, e.g. 12dp at density 3.0 gives a 36px
 * corner.
 */
private fun roundRect(context: Context, color: Int, radiusDp: Float): Drawable =
    GradientDrawable().apply {
        setColor(color)
        cornerRadius = radiusDp * context.resources.displayMetrics.density
    }

fun defaultBackgroundDrawable(context: Context): Drawable = roundRect(context, Color.WHITE, 12f)

fun defaultInputBackgroundDrawable(context: Context): Drawable = roundRect(context, Color.parseColor("#F2F3F5"), 8f)

fun defaultButtonBackgroundDrawable(context: Context): Drawable = roundRect(context, Color.parseColor("#2B2F36"), 8f)

/**
 * The color functions ignore context and return the same value on every call.
 */
@Suppress("UNUSED_PARAMETER")
fun defaultPrimaryTextColor(context: Context): Int = Color.parseColor("#1F2329")

@Suppress("UNUSED_PARAMETER")
fun defaultButtonTextColor(context: Context): Int = Color.WHITE

@Suppress("UNUSED_PARAMETER")
fun defaultLinkColor(context: Context): Int = Color.parseColor("#3370FF")

/**
 * Builds a new metrics object on each call from fixed values; context is not read.
 */
@Suppress("UNUSED_PARAMETER")
fun defaultShellSizeMetrics(context: Context): OneKeyLoginShellSizeMetrics = OneKeyLoginShellSizeMetrics(
    dialogWidthDp = 360,
    contentPaddingDp = 24,
    titleBarPaddingVerticalDp = 12,
    inputFieldHeightDp = 48,
    inputTextSizeDp = 18,
    numFieldOffsetYDp = 16,
    buttonHeightDp = 44,
    buttonTextSizeDp = 16,
    buttonMarginTopDp = 24,
    privacyTextSizeDp = 12,
    privacyOffsetYDp = 16,
    privacyCheckBoxSizeDp = 16,
    privacyCheckBoxGapDp = 6,
    bottomGapDp = 24,
    thirdPartyIconSizeDp = 40,
    thirdPartyIconMarginDp = 16,
)
