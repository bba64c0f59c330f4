/*
 * Defers a ServiceManager lookup by class and optional name until the Lazy is first read. The
 * result is then cached, and a null result is cached too.
 */
package com.galnotra.sdk.context

import com.galnotra.sdk.base.spi.ServiceManager

/**
 * 延迟获取服务，未注册时为 null
 */
inline fun <reified T : Any> inject(name: String? = null): Lazy<T?> {
    return lazy { ServiceManager.getInstance().get(T::class.java, name) }
}
