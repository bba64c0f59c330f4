/*
 * Bundles the optional Application with a lifecycle, the shared ThreadManager and an error handler
 * created on first use. requireApplication turns a missing Application into an exception.
 */
package com.galnotra.sdk.context

import android.app.Application
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.lifecycle.SDKLifecycle

/**
 * SDK 运行上下文
 */
class SDKContext(val application: Application?) {

    /**
     * 本上下文的生命周期
     */
    val lifecycle: SDKLifecycle = SDKLifecycle(this)

    /**
     * A getter, not a stored value, so each read calls ThreadManager.getInstance().
     */
    val threadManager: ThreadManager
        get() = ThreadManager.getInstance()

    /**
     * Created on first access and reused after that; the default mode of lazy is synchronized.
     */
    val errorHandler: SDKErrorHandler by lazy { SDKErrorHandler(this) }

    /**
     * @throws IllegalStateException 没有 Application 时
     */
    fun requireApplication(): Application {
        return application ?: throw IllegalStateException("SDKContext has no application")
    }

}
