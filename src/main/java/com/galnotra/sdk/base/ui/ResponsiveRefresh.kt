package com.galnotra.sdk.base.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes

/**
 * 响应式刷新：在窗口配置变化（跨断点）时，按 [ResponsiveResolver] 取新配置下的尺寸与资源重新应用到 View。
 * 每个刷新既有 `refreshX(view, res, resolver)` 形式，也有扩展形式 `view.refreshX(res, resolver)`。
 */
interface ResponsiveRefreshable {

    /**
     * 窗口配置跨断点时调用
     */
    fun onResponsiveConfigChanged(newConfig: Configuration)

    /**
     * 弹窗宽度变化时调用（每次配置变化都会调用）
     */
    fun onResponsiveDialogWidthChanged(newConfig: Configuration) {}
}

/**
 * 弹窗默认最大宽度（像素）：平板（sw ≥ 600dp）480dp，其他 360dp，且不超过窗口宽度减去两侧 16dp。
 */
fun defaultWidthMaxPx(config: Configuration): Int {
    val maxDp = if (config.smallestScreenWidthDp >= 600) 480 else 360
    val availableDp = if (config.screenWidthDp > 0) config.screenWidthDp - 32 else maxDp
    val dp = minOf(maxDp, availableDp).coerceAtLeast(0)
    return dp * config.densityDpi / 160
}

/**
 * 当前窗口的配置：以 [config]（默认为 context 的配置）为基础，宽高与最小宽度取 Activity 窗口的实际大小
 * （多窗口、分屏时与屏幕配置不同）。
 */
fun currentWindowConfiguration(context: Context, config: Configuration? = null): Configuration {
    val result = Configuration(config ?: context.resources.configuration)
    val activity = context.findActivity() ?: return result
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return result
    val bounds = try {
        activity.windowManager.currentWindowMetrics.bounds
    } catch (e: Exception) {
        return result
    }
    val density = if (result.densityDpi > 0) result.densityDpi else activity.resources.displayMetrics.densityDpi
    if (bounds.width() <= 0 || bounds.height() <= 0 || density <= 0) return result
    result.screenWidthDp = bounds.width() * 160 / density
    result.screenHeightDp = bounds.height() * 160 / density
    result.smallestScreenWidthDp = minOf(result.screenWidthDp, result.screenHeightDp)
    return result
}

private fun Context.findActivity(): Activity? {
    var ctx: Context? = this
    while (ctx != null) {
        if (ctx is Activity) return ctx
        ctx = (ctx as? ContextWrapper)?.baseContext
    }
    return null
}

private fun ResponsiveResolver.px(@DimenRes res: Int): Int = resources.getDimensionPixelSize(res)

private fun View.updateMargins(block: ViewGroup.MarginLayoutParams.() -> Unit) {
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    lp.block()
    layoutParams = lp
}

// ---------------------------------------------------------------- 非扩展形式

fun refreshModalPanelChrome(view: View, @DrawableRes backgroundRes: Int, resolver: ResponsiveResolver) {
    view.background = resolver.getDrawable(backgroundRes)
}

fun refreshSize(view: View, @DimenRes sizeRes: Int, resolver: ResponsiveResolver) {
    val size = resolver.px(sizeRes)
    val lp = view.layoutParams ?: return
    lp.width = size
    lp.height = size
    view.layoutParams = lp
}

fun refreshTextSize(view: TextView, @DimenRes sizeRes: Int, resolver: ResponsiveResolver) {
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, resolver.resources.getDimension(sizeRes))
}

fun refreshHintTextSize(view: TextView, @DimenRes sizeRes: Int, resolver: ResponsiveResolver) {
    view.applyHintTextSizePx(resolver.px(sizeRes))
}

fun refreshTextAppearanceSize(view: TextView, @StyleRes styleRes: Int, resolver: ResponsiveResolver) {
    val a = resolver.theme.obtainStyledAttributes(styleRes, intArrayOf(android.R.attr.textSize))
    try {
        val size = a.getDimension(0, -1f)
        if (size > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    } finally {
        a.recycle()
    }
}

fun refreshMarginTop(view: View, @DimenRes res: Int, resolver: ResponsiveResolver) {
    val px = resolver.px(res)
    view.updateMargins { topMargin = px }
}

fun refreshMarginStart(view: View, @DimenRes res: Int, resolver: ResponsiveResolver) {
    val px = resolver.px(res)
    view.updateMargins { marginStart = px }
}

fun refreshMarginEnd(view: View, @DimenRes res: Int, resolver: ResponsiveResolver) {
    val px = resolver.px(res)
    view.updateMargins { marginEnd = px }
}

fun refreshMarginHorizontal(view: View, @DimenRes res: Int, resolver: ResponsiveResolver) {
    val px = resolver.px(res)
    view.updateMargins {
        marginStart = px
        marginEnd = px
    }
}

fun refreshPaddingVertical(view: View, @DimenRes res: Int, resolver: ResponsiveResolver) {
    val px = resolver.px(res)
    view.setPaddingRelative(view.paddingStart, px, view.paddingEnd, px)
}

fun refreshPaddingHorizontal(view: View, @DimenRes startRes: Int, @DimenRes endRes: Int, resolver: ResponsiveResolver) {
    view.setPaddingRelative(resolver.px(startRes), view.paddingTop, resolver.px(endRes), view.paddingBottom)
}

fun refreshBackground(view: View, @DrawableRes res: Int, resolver: ResponsiveResolver) {
    view.background = resolver.getDrawable(res)
}

fun refreshButtonDrawable(view: CompoundButton, @DrawableRes res: Int, resolver: ResponsiveResolver) {
    view.buttonDrawable = resolver.getDrawable(res)
}

// ---------------------------------------------------------------- 扩展形式

@JvmName("refreshSizeOf")
fun View.refreshSize(@DimenRes sizeRes: Int, resolver: ResponsiveResolver) = refreshSize(this, sizeRes, resolver)

@JvmName("refreshTextSizeOf")
fun TextView.refreshTextSize(@DimenRes sizeRes: Int, resolver: ResponsiveResolver) = refreshTextSize(this, sizeRes, resolver)

@JvmName("refreshHintTextSizeOf")
fun TextView.refreshHintTextSize(@DimenRes sizeRes: Int, resolver: ResponsiveResolver) =
    refreshHintTextSize(this, sizeRes, resolver)

@JvmName("refreshTextAppearanceSizeOf")
fun TextView.refreshTextAppearanceSize(@StyleRes styleRes: Int, resolver: ResponsiveResolver) =
    refreshTextAppearanceSize(this, styleRes, resolver)

@JvmName("refreshMarginTopOf")
fun View.refreshMarginTop(@DimenRes res: Int, resolver: ResponsiveResolver) = refreshMarginTop(this, res, resolver)

@JvmName("refreshMarginStartOf")
fun View.refreshMarginStart(@DimenRes res: Int, resolver: ResponsiveResolver) = refreshMarginStart(this, res, resolver)

@JvmName("refreshMarginEndOf")
fun View.refreshMarginEnd(@DimenRes res: Int, resolver: ResponsiveResolver) = refreshMarginEnd(this, res, resolver)

@JvmName("refreshMarginHorizontalOf")
fun View.refreshMarginHorizontal(@DimenRes res: Int, resolver: ResponsiveResolver) =
    refreshMarginHorizontal(this, res, resolver)

@JvmName("refreshPaddingVerticalOf")
fun View.refreshPaddingVertical(@DimenRes res: Int, resolver: ResponsiveResolver) =
    refreshPaddingVertical(this, res, resolver)

@JvmName("refreshPaddingHorizontalOf")
fun View.refreshPaddingHorizontal(@DimenRes startRes: Int, @DimenRes endRes: Int, resolver: ResponsiveResolver) =
    refreshPaddingHorizontal(this, startRes, endRes, resolver)

@JvmName("refreshBackgroundOf")
fun View.refreshBackground(@DrawableRes res: Int, resolver: ResponsiveResolver) = refreshBackground(this, res, resolver)

@JvmName("refreshButtonDrawableOf")
fun CompoundButton.refreshButtonDrawable(@DrawableRes res: Int, resolver: ResponsiveResolver) =
    refreshButtonDrawable(this, res, resolver)

/**
 * 提示文字（hint）使用 [dimenRes] 的字号，与输入文字字号无关
 */
fun <T : TextView> T.applyHintTextSize(@DimenRes dimenRes: Int): T {
    applyHintTextSizePx(resources.getDimensionPixelSize(dimenRes))
    return this
}

private fun TextView.applyHintTextSizePx(sizePx: Int) {
    val hintText = hint ?: return
    val plain = hintText.toString()
    val span = SpannableString(plain)
    span.setSpan(AbsoluteSizeSpan(sizePx, false), 0, plain.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    hint = span
}
