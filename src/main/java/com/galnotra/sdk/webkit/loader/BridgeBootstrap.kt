package com.galnotra.sdk.webkit.loader

import android.app.Application
import android.os.Looper
import android.util.Log
import android.webkit.WebSettings

/**
 * 网页容器的预加载：SDK 初始化时在主线程空闲时加载一次 WebView 内核（读取默认 UA），
 * 让第一个 H5 页面打开得更快。只执行一次，失败只记录日志
 */
object BridgeBootstrap {

    private const val TAG = "BridgeBootstrap"

    @Volatile
    private var isBootstrapped = false

    @Volatile
    var defaultUserAgent: String? = null
        private set

    fun bootstrap(app: Application) {
        if (isBootstrapped) return
        synchronized(this) {
            if (isBootstrapped) return
            isBootstrapped = true
        }
        Looper.getMainLooper().queue.addIdleHandler {
            runCatching { defaultUserAgent = WebSettings.getDefaultUserAgent(app) }
                .onFailure { Log.w(TAG, "preload WebView failed", it) }
            false
        }
    }
}
