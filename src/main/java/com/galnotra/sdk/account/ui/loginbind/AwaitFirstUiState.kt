/*
 * Stops collecting uiStateFlow at its first non-Loading value; if the flow completes without one,
 * first throws NoSuchElementException.
 */
package com.galnotra.sdk.account.ui.loginbind

import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import kotlinx.coroutines.flow.first

// 等待一键登录服务给出第一个非加载中的 UI 状态
suspend inline fun OneKeyLoginAuthService.awaitFirstUiState(): OneKeyLoginAuthService.UIState {
    return uiStateFlow.first { it != OneKeyLoginAuthService.UIState.Loading }
}
