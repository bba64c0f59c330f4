/*
 * Registry that maps a service type to its registered providers and hands out instances. get picks
 * a provider by name, or takes the first one. When nothing is registered and no name is given, it
 * falls back to the class named by @WithDefault on the type. That result, or a placeholder whose
 * instance is null, is cached per type.
 */
package com.galnotra.sdk.base.spi

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

class ServiceManager {
    companion object {
        @JvmStatic
        fun getInstance(): ServiceManager {
            return _instance
        }

        @get:JvmName("instance")
        val instance: ServiceManager get() = _instance

        private val _instance = ServiceManager()

        /**
         * Cached for types that have no usable default, so later lookups skip reading the
         * annotation.
         */
        private val noServiceProvider: ServiceProvider<Any> = ServiceProvider(Any::class.java, factory = { null })
    }

    private val serviceProviders: MutableMap<Class<*>, List<ServiceProvider<*>>> = ConcurrentHashMap()

    private val defaultServiceProviders: MutableMap<Class<*>, ServiceProvider<*>> = ConcurrentHashMap()
    private val defaultServiceProvidersLock = Object()

    fun <T> put(provider: ServiceProvider<T>) {
        // compute makes the read-append-write atomic per type. The lists are replaced, not changed
        // in place, and duplicate providers are not checked.
        serviceProviders.compute(provider.type) { _, oldList: List<ServiceProvider<*>>? ->
            val list = oldList ?: emptyList()
            list + provider
        }
    }

    @JvmOverloads
    operator fun <T> get(type: Class<T>, name: String? = null): T? {
        val availableProviders: List<ServiceProvider<T>> = getAll(type)

        val targetAvailableProvider = if (name != null) {
            availableProviders.find { it.name == name }
        } else {
            // Without a name, the provider registered first wins.
            availableProviders.firstOrNull()
        }

        val realTargetProvider = targetAvailableProvider ?: this.resolveDefault(type, name)

        // 这里多创建依赖 null 查询，利用缓存结果，减少查缓存的过程
        return realTargetProvider?.instance
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> resolveDefault(type: Class<T>, name: String? = null): ServiceProvider<T>? {
        // 当前仅支持@WithDefault 的默认命名
        if (name != null) return null

        // old ?: keeps the first cached result, so each type's annotation is read once. A bad
        // default is cached as the placeholder.
        return defaultServiceProviders.computeCompat(defaultServiceProvidersLock, type) { _, old ->
            old ?: resolveDefaultProvider(type) ?: (noServiceProvider as ServiceProvider<T>)
        } as? ServiceProvider<T>
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> resolveDefaultProvider(type: Class<T>): ServiceProvider<T>? {
        val withDefaultAnnotation = type.annotations.filterIsInstance<WithDefault>().firstOrNull()
            ?: return null

        val defaultImplClass = withDefaultAnnotation.clazz

        // This check guards the unchecked cast below. A default class that does not implement the
        // type is logged and treated as no default.
        if (type.isAssignableFrom(defaultImplClass)) {
            return ServiceProvider(
                type,
                isSingleton = withDefaultAnnotation.isSingleton,
                implementationClass = defaultImplClass as Class<out T>,
            )
        } else {
            Log.e("ServiceManager", "mismatched default class $defaultImplClass for $type")
            return null
        }
    }

    @JvmOverloads
    @Throws(ServiceNotFoundException::class)
    fun <T> require(type: Class<T>, name: String? = null): T {
        // Throws both when no provider matches and when the chosen provider fails to build an
        // instance.
        return this.get(type, name) ?: throw ServiceNotFoundException("service not found: $type")
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getAll(type: Class<T>): List<ServiceProvider<T>> {
        return (serviceProviders[type] ?: emptyList()) as List<ServiceProvider<T>>
    }
}
