/*
 * Keeps a dialog panel's maximum width in step with the window configuration, and sorts
 * smallestScreenWidthDp into three buckets so that heavier refresh work runs only when the bucket
 * changes. applyInitialWidth is meant for entry and onConfigChanged for each configuration event.
 * Both set the width. The only state they share is currentBucket, which decides whether onRefresh
 * and the fragments' onResponsiveConfigChanged fire.
 */
package com.galnotra.sdk.base.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.galnotra.sdk.common.util.LLog

/**
 * 响应式弹窗控制器：按当前窗口配置调整弹窗面板的最大宽度，并在 smallestScreenWidthDp 跨断点时
 * 通知宿主与可见 Fragment 刷新。
 */
internal class ResponsiveModalController(
    private val host: Context,
    /** 弹窗面板（布局参数须为 ConstraintLayout.LayoutParams）；为 null 时不调整宽度，
     * 仅借 Activity decorView 调度下一帧重算。 */
    private val dialogPanel: View? = null,
    private val logName: String = host::class.java.simpleName,
    /** 按配置算弹窗最大宽度（像素）。 */
    private val widthMaxPx: (Configuration) -> Int = ::defaultWidthMaxPx,
    /** 跨断点时以新配置的 [ResponsiveResolver] 回调。 */
    private val onRefresh: (ResponsiveResolver) -> Unit = {},
) {

    private var currentBucket: Int = bucketOf(host.resources.configuration.smallestScreenWidthDp)

    /**
     * 进入时按当前窗口配置设置弹窗宽度；若断点与构造时记录的不同，则在下一帧按当前配置调用 [onConfigChanged]。
     */
    fun applyInitialWidth() {
        val initial = currentWindowConfiguration(host)
        applyDialogWidth(initial)
        // At entry the bucket is not changed here; the posted onConfigChanged both detects the
        // change and stores the new bucket.
        if (bucketOf(initial.smallestScreenWidthDp) == currentBucket) return
        // The panel is preferred for posting. With no panel and a host that is not an Activity,
        // nothing is scheduled.
        val panel = dialogPanel
            ?: ((host as? Activity)?.window?.decorView) ?: return
        // The configuration is read again when the post runs rather than reusing the initial one,
        // so the later frame's window size is used.
        panel.post { onConfigChanged(currentWindowConfiguration(host)) }
    }

    /**
     * 按 [newConfig] 更新弹窗宽度并通知 Fragment 宽度变化；跨断点时回调 [onRefresh] 并通知 Fragment 重填。
     */
    fun onConfigChanged(newConfig: Configuration) {
        val config = currentWindowConfiguration(host, newConfig)
        applyDialogWidth(config)
        // Fragments get the width notice on every call, even when the bucket is unchanged below.
        fragments().forEach { (it as? ResponsiveRefreshable)?.onResponsiveDialogWidthChanged(config) }
        val newBucket = bucketOf(config.smallestScreenWidthDp)
        LLog.i(
            "LilithResponsive",
            "$logName.onConfigChanged sw=${config.smallestScreenWidthDp} w=${config.screenWidthDp} h=${config.screenHeightDp} " +
                "(event w=${newConfig.screenWidthDp}) bucket $currentBucket->$newBucket" +
                if (newBucket == currentBucket) " (短路不刷)" else "",
        )
        // Example: smallestScreenWidthDp going from 360 to 411 stays in bucket 1 and stops here
        // after the width update; going from 411 to 600 moves from 1 to 2 and continues.
        if (newBucket == currentBucket) return
        // The bucket is stored before the callbacks, so a nested call with the same configuration
        // stops at the check above.
        currentBucket = newBucket
        onRefresh(ResponsiveResolver(host, config))
        fragments().forEach { (it as? ResponsiveRefreshable)?.onResponsiveConfigChanged(config) }
    }

    /** 宿主的 Fragment 列表；宿主非 FragmentActivity 时返回空列表。 */
    private fun fragments(): List<Fragment> =
        (host as? FragmentActivity)?.supportFragmentManager?.fragments ?: emptyList()

    /** 把按配置算出的宽度上限写入面板的 MATCH_CONSTRAINT 最大宽度。 */
    private fun applyDialogWidth(config: Configuration) {
        // A non-null panel must carry ConstraintLayout.LayoutParams, or the cast below throws.
        val panel = dialogPanel ?: return
        val maxPx = widthMaxPx(config)

        // The dp figure divides pixels by density over 160. For example, 960 px at 480 dpi logs
        // about 320 dp.
        LLog.i(
            "LilithResponsive",
            "$logName.applyDialogWidth w=${config.screenWidthDp} h=${config.screenHeightDp} dpi=${config.densityDpi} -> ${maxPx}px(~${maxPx * 160 / config.densityDpi}dp) panel=${panel.hashCode()}"
        )

        (panel.layoutParams as ConstraintLayout.LayoutParams).matchConstraintMaxWidth = maxPx
        // Assigning the same params object back makes the view request a new layout; changing the
        // field alone would not.
        panel.layoutParams = panel.layoutParams
    }

    companion object {

        /**
         * 断点：smallestScreenWidthDp ≥600 为 2，≥320 为 1，否则为 0。
         */
        private fun bucketOf(smallestScreenWidthDp: Int): Int = when {
            // The bounds are inclusive: 600 maps to 2, 599 to 1 and 319 to 0.
            smallestScreenWidthDp >= 600 -> 2
            smallestScreenWidthDp >= 320 -> 1
            else -> 0
        }
    }
}
