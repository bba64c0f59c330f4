package com.galnotra.sdk.webkit.bridge

import androidx.activity.ComponentActivity

/**
 * 注入方法执行时的上下文：承载网页的页面
 */
class JSBridgeContext(val activity: ComponentActivity)
