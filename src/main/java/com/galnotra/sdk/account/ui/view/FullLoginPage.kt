/*
 * Turns a Configuration into a pixel width cap for alerts, converting screenWidthDp to pixels with
 * the system display density.
 */
package com.galnotra.sdk.account.ui.view

import android.content.res.Configuration
import android.content.res.Resources

/**
 * 全屏登录页上的弹窗尺寸
 */
object FullLoginPage {

    /**
     * 弹窗最大宽度：竖屏为屏宽的 90%，横屏不超过 480dp
     */
    val alertWidthMaxPxProvider: (Configuration) -> Int = { config ->
        val density = Resources.getSystem().displayMetrics.density
        val screenWidthPx = (config.screenWidthDp * density).toInt()
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: at density 2 and 1000dp wide, this gives min(2000, 960) = 960px.
            minOf(screenWidthPx, (480 * density).toInt())
        } else {
            (screenWidthPx * 0.9f).toInt()
        }
    }
}
