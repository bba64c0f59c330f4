package com.galnotra.sdk.account.ui

/**
 * 用 [FragmentStackManager] 管理页面栈的 Activity
 */
interface FragmentStackOwner {
    val fragmentStackManager: FragmentStackManager
}
