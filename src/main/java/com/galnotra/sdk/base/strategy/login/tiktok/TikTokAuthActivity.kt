/*
 * Receives the authorization redirect, passes its intent to any waiting observers and always
 * closes, whether or not anyone was waiting.
 */
package com.galnotra.sdk.base.strategy.login.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galnotra.sdk.common.util.LLog

/**
 * TikTok 授权的回跳页（redirect URI 的 deep link）：把回跳交给等待中的 [TikTokAuthResultObserver] 后关闭
 */
class TikTokAuthActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    /**
     * A redirect reaching an instance that is already running arrives here instead of onCreate, so
     * it is dispatched too.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        if (intent != null && !TikTokAuthResultObserver.dispatch(intent)) {
            LLog.w("TikTokAuthActivity", "no pending TikTok authorization for ${intent.data}")
        }
        finish()
    }
}
