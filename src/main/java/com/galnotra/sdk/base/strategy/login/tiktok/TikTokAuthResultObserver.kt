package com.galnotra.sdk.base.strategy.login.tiktok

import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 接收 TikTok 授权回跳（[TikTokAuthActivity] 收到 redirect URI 后分发）。startObserve 之后才会收到。
 */
abstract class TikTokAuthResultObserver {

    abstract fun onAuthResult(data: Intent)

    fun startObserve() {
        if (!observers.contains(this)) {
            observers.add(this)
        }
    }

    fun stopObserve() {
        observers.remove(this)
    }

    companion object {
        private val observers = CopyOnWriteArrayList<TikTokAuthResultObserver>()

        /**
         * Delivers the redirect to every observer; false when none was waiting.
         */
        @JvmStatic
        fun dispatch(data: Intent): Boolean {
            if (observers.isEmpty()) {
                return false
            }
            observers.forEach { it.onAuthResult(data) }
            return true
        }
    }
}
