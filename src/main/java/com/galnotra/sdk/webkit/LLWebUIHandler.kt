package com.galnotra.sdk.webkit

import android.net.Uri

/**
 * 网页容器的界面能力，由承载 [LLWebView] 的页面实现
 */
interface LLWebUIHandler {
    fun close()

    fun configNavigationBar(title: String, titleColor: Int, bgColor: Int)

    fun hideNavigationBar()

    fun showNavigationBar(showBackBtn: Boolean, showCloseBtn: Boolean)

    fun progressBarVisible(visible: Boolean)

    fun backBtnVisible(visible: Boolean)

    fun closeBtnVisible(visible: Boolean)

    fun setWebViewBGColor(color: Int)

    /**
     * @param maxLimit 最长显示时间（秒），0 表示不限
     */
    fun showLoading(content: String, maxLimit: Int)

    fun hideLoading()

    fun showToast(content: String, duration: Int)

    fun showAlert(title: String, content: String, buttons: List<LLWebButtonConfig>)

    fun exitApp()

    /**
     * 确保拥有 [permissions]，结果回调是否全部授予
     */
    fun ensureFilePermissions(permissions: Array<String>, callback: (Boolean) -> Unit)

    /**
     * 按 [mimeTypes] 选择一个媒体文件，取消时回调 null
     */
    fun chooseMedia(mimeTypes: List<String>, callback: (Uri?) -> Unit)

    /**
     * 当前页面方向（ActivityInfo.SCREEN_ORIENTATION_*）
     */
    fun currentOrientation(): Int
}
