/*
 * Caches one instance per class, created with the no-argument constructor on first get, and shares
 * it across threads through computeIfAbsent.
 */
package com.galnotra.sdk.base

import java.util.concurrent.ConcurrentHashMap

class SingletonHolder {

    private val singletons = ConcurrentHashMap<Class<*>, Any?>()

    fun <T> get(clazz: Class<T>): T {
        return singletons.computeIfAbsentCompat(clazz, ::createInstance) as T
    }

    private fun <K, V : Any> MutableMap<K, V?>.computeIfAbsentCompat(key: K, compute: (K) -> V?): V? {
        return this.computeIfAbsent(key, compute)
    }

    /**
     * A failed creation returns null, which computeIfAbsent does not store, so the next get tries
     * again.
     */
    private fun createInstance(clazz: Class<*>): Any? {
        return kotlin.runCatching {
            clazz.newInstance()
        }.getOrNull()
    }
}
