/*
 * Keeps profile content centered and width-capped on wide screens. centerContentOnWideScreen
 * reruns applyWideScreenSidePadding after each layout of the container, using the container's
 * current size. The other two helpers set a fixed side-panel width and turn window insets into
 * padding.
 */
package com.galnotra.sdk.account.ui.profile

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 大屏(宽度 ≥600dp)下通过左右 padding 将内容区居中并限制最大宽度.
 */

/** ≥600dp 视为大屏 */
private const val WIDE_SCREEN_THRESHOLD_DP = 600

/** 竖屏内容区最大宽度 */
private const val CONTENT_MAX_WIDTH_DP = 750

/** 横屏内容区最大宽度 */
private const val CONTENT_MAX_WIDTH_WIDE_DP = 1080

/** 每次布局变化时按容器尺寸重新计算 [content] 的左右 padding */
fun View.centerContentOnWideScreen(content: View) {
    addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
        applyWideScreenSidePadding(content = content, width = v.width, height = v.height)
    }
}

/** 大屏下设置左右对称 padding 使内容居中, 不小于 [basePaddingPx]; 返回是否为大屏 */
fun applyWideScreenSidePadding(
    content: View,
    width: Int,
    height: Int,
    basePaddingPx: Int = 0,
): Boolean {
    val density = content.resources.displayMetrics.density
    val isWide = width >= (WIDE_SCREEN_THRESHOLD_DP * density).toInt()
    val maxPx = if (isWide) {
        val contentMaxDp =
            if (width >= height) CONTENT_MAX_WIDTH_WIDE_DP else CONTENT_MAX_WIDTH_DP
        val maxWidthPx = (contentMaxDp * density).toInt()
        ((width - maxWidthPx) / 2).coerceAtLeast(0)
    } else {
        0
    }
    val side = maxOf(basePaddingPx, maxPx)
    // Only the left padding is compared, since both sides are always set equal. Skipping an
    // unchanged value avoids requesting another layout from inside the layout listener.
    if (content.paddingLeft != side) {
        content.setPadding(side, content.paddingTop, side, content.paddingBottom)
    }
    return isWide
}

/**
 * 左面板固定宽度: 大屏 440dp, 否则 340dp; 权重置 0.
 * 若 [availableWidth] 有效, 宽度不超过其 45%.
 */
fun applyLeftPanelWidthLimit(
    leftPanel: View,
    availableWidth: Int,
    isLargeScreen: Boolean,
) {
    val density = leftPanel.resources.displayMetrics.density
    val maxWidthDp = if (isLargeScreen) 440 else 340
    val targetWidth = (maxWidthDp * density).toInt()
        .let {
            // Example: availableWidth 600 caps the panel at 270 px, even if 340dp is larger.
            if (availableWidth > 0) it.coerceAtMost(availableWidth * 45 / 100) else it
        }
    val lp = leftPanel.layoutParams as LinearLayout.LayoutParams
    // Returning early keeps an unchanged panel from reassigning layoutParams, which would trigger
    // another layout pass.
    if (lp.width == targetWidth && lp.weight == 0f) return
    lp.width = targetWidth
    lp.weight = 0f
    leftPanel.layoutParams = lp
}

/** 将系统栏与 DisplayCutout 的 inset 作为 padding 应用到当前 View;
 * insets 中无 cutout 时回退到根视图的 cutout. */
fun View.consumeSystemBarsAsPadding() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val systemBars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout(),
        )
        val rootCutout = insets.displayCutout
            ?: ViewCompat.getRootWindowInsets(v)?.displayCutout
        val cutoutLeft = rootCutout?.safeInsetLeft ?: 0
        val cutoutRight = rootCutout?.safeInsetRight ?: 0
        // Side padding takes the larger of the combined system-bar/cutout inset and the cutout's
        // safe inset.
        v.setPadding(
            maxOf(systemBars.left, cutoutLeft),
            systemBars.top,
            maxOf(systemBars.right, cutoutRight),
            systemBars.bottom,
        )
        // The insets are returned as they came rather than marked consumed.
        insets
    }
    ViewCompat.requestApplyInsets(this)
}
