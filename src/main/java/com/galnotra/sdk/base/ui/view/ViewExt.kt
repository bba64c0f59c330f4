package com.galnotra.sdk.base.ui.view

import android.view.View
import android.view.ViewTreeObserver

/**
 * 点击监听
 */
fun View.doOnClick(action: () -> Unit) {
    setOnClickListener { action() }
}

/**
 * 非触摸模式（手柄、遥控器）下，View 布局完成后让它（或它内部第一个可获焦的 View）获得初始焦点
 */
fun View.requestInitialFocusWhenReady() {
    val target = this
    val request = Runnable {
        if (target.isInTouchMode || target.hasFocus()) return@Runnable
        if (!target.requestFocus()) {
            val focusables = ArrayList<View>()
            target.addFocusables(focusables, View.FOCUS_FORWARD)
            focusables.firstOrNull()?.requestFocus()
        }
    }
    if (isLaidOut && isAttachedToWindow) {
        post(request)
        return
    }
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (target.viewTreeObserver.isAlive) {
                target.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
            target.post(request)
        }
    })
}
