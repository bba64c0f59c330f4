/*
 * Both helpers defer the ServiceManager lookup by reified type and optional name until first
 * access, then cache it through Kotlin lazy.
 */
package com.galnotra.sdk.base.spi

/**
 * 延迟获取服务，找不到时在首次使用时抛出 [ServiceNotFoundException]
 */
inline fun <reified T : Any> inject(name: String? = null): Lazy<T> {
    return lazy { ServiceManager.getInstance().require(T::class.java, name) }
}

/**
 * 延迟获取服务，找不到时为 null
 */
inline fun <reified T : Any> injectOrNull(name: String? = null): Lazy<T?> {
    return lazy { ServiceManager.getInstance().get(T::class.java, name) }
}
