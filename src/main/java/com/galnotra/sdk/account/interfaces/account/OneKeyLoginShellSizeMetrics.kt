/*
 * Holds the integer dp dimensions for a dialog layout: width, padding, input field, button,
 * privacy checkbox and text, and third-party icon sizing and margins.
 */
package com.galnotra.sdk.account.interfaces.account

data class OneKeyLoginShellSizeMetrics(
    val dialogWidthDp: Int,
    val contentPaddingDp: Int,
    val titleBarPaddingVerticalDp: Int,
    val inputFieldHeightDp: Int,
    val inputTextSizeDp: Int,
    val numFieldOffsetYDp: Int,
    val buttonHeightDp: Int,
    val buttonTextSizeDp: Int,
    val buttonMarginTopDp: Int,
    val privacyTextSizeDp: Int,
    val privacyOffsetYDp: Int,
    val privacyCheckBoxSizeDp: Int,
    val privacyCheckBoxGapDp: Int,
    val bottomGapDp: Int,
    val thirdPartyIconSizeDp: Int,
    val thirdPartyIconMarginDp: Int,
)
