/*
 * Describes the one-key login service: page state as a flow, a settable UI delegate, an
 * availability flag, and calls to open and close the page.
 */
package com.galnotra.sdk.account.interfaces.account

import kotlinx.coroutines.flow.Flow

/**
 * 运营商一键登录（由一键登录模块提供）
 */
interface OneKeyLoginAuthService {

    /**
     * 授权页的状态
     */
    enum class UIState {
        Loading,
        Showing,
        Gone,
    }

    val uiStateFlow: Flow<UIState>

    /**
     * 授权页界面的定制，由打开授权页的界面设置
     */
    var uiDelegate: OneKeyLoginUIDelegate?

    /**
     * 当前网络与运营商是否可用一键登录
     */
    val isAvailable: Boolean

    fun launchAuthPage(listener: OneKeyAuthListener)

    fun close()
}
