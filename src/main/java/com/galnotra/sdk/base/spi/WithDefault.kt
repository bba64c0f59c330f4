package com.galnotra.sdk.base.spi

import kotlin.reflect.KClass

/**
 * 服务接口的默认实现：没有注册的 [ServiceProvider] 时，[ServiceManager] 使用 [value]
 * （Kotlin object 取其实例，否则调用公开的无参构造函数）
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class WithDefault(
    val value: KClass<*>,
    val isSingleton: Boolean = true
)

/**
 * 默认实现的 Java 类
 */
val WithDefault.clazz: Class<*>
    get() = value.java
