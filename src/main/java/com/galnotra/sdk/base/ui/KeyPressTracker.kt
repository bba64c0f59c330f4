package com.galnotra.sdk.base.ui

import android.view.KeyEvent
import android.view.View
import java.lang.ref.WeakReference

/**
 * 记录按键按下，松开时判断是否与按下配对（同一键、同一目标 View），
 * 避免只收到松开（例如按下发生在上一个页面）时误触发。
 */
class KeyPressTracker {

    private val downs = HashMap<Int, WeakReference<View>?>()

    fun clear() {
        downs.clear()
    }

    /**
     * 记录按下；长按的重复按下不覆盖第一次的目标
     */
    fun recordDown(keyCode: Int, event: KeyEvent, target: View?) {
        if (event.repeatCount > 0 && downs.containsKey(keyCode)) return
        downs[keyCode] = target?.let { WeakReference(it) }
    }

    /**
     * 松开是否与记录的按下配对；无论结果如何都清除该键的记录
     */
    fun releaseMatches(keyCode: Int, event: KeyEvent, target: View?): Boolean {
        if (!downs.containsKey(keyCode)) return false
        val recorded = downs.remove(keyCode)
        if (event.isCanceled) return false
        return recorded?.get() === target
    }
}

/**
 * 记录摇杆/方向键的当前方向，一次推动只移动一次焦点，并用于过滤系统由同一推动生成的方向键
 */
class DirectionalInputTracker {

    /** 当前方向（View.FOCUS_*），0 为回中 */
    internal var direction: Int = 0

    /** 最近一次由摇杆移动焦点的时间（事件时间，毫秒） */
    internal var lastMoveTime: Long = 0L

    fun clear() {
        direction = 0
        lastMoveTime = 0L
    }
}
