package com.galnotra.sdk.context

import android.app.Application

/**
 * SDK 运行上下文
 */
class SDKContext(val application: Application?) {

    /**
     * @throws IllegalStateException 没有 Application 时
     */
    fun requireApplication(): Application {
        return application ?: throw IllegalStateException("SDKContext has no application")
    }

}
