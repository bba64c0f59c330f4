/*
 * Supplies a service of type T in exactly one way: a fixed value, an implementation class or a
 * factory. instance returns the value if there is one. Otherwise it returns one shared lazy
 * instance when isSingleton is true, or a new one on each call. Creation errors are logged and
 * give null.
 */
package com.galnotra.sdk.base.spi

import android.util.Log
import java.util.concurrent.Callable
import kotlin.reflect.KClass

class ServiceProvider<T>(
    val type: Class<T>,
    val name: String? = null,
    private val isSingleton:Boolean = true,
    private val implementationClass: Class<out T>? = null,
    private val factory: Callable<out T?>? = null,
    private val value: T? = null
) {
    init {
        check( ( listOfNotNull( value, implementationClass, factory ) as List<*>).size == 1
        ) { "$this[$type][$name] must provides service in exactly one way" }
    }

    val instance : T?
        get() {
            if (value == null){
                return if (isSingleton) singleton else newInstance()
            } else {
                return value
            }
        }

    /**
     * lazy is synchronized by default, so concurrent first calls share one instance. A null result
     * is cached and never retried.
     */
    private val singleton : T? by lazy {
        if (isSingleton) newInstance() else null
    }

    private fun newInstance(): T? {
        return runCatching {
            // The order is the factory, then a Kotlin object instance, then the public no-arg
            // constructor. A factory that returns null falls through to a null class and gives
            // null.
            this.factory?.call() ?: getObjectInstanceOrNull( implementationClass?.kotlin ) ?: implementationClass?.getConstructor()?.apply {
                isAccessible = true
            }?.newInstance()
        }.getOrElse { e ->
            Log.e("ServiceProvider", "Failed to create instance of $type", e)
            null
        }
    }

    private fun <K> getObjectInstanceOrNull(kClass: KClass<*>? ) : K?{
        return runCatching {
            kClass?.objectInstance
        }.getOrElse { e ->
            Log.e("ServiceProvider", "Failed to get object instance of $kClass", e)
            null
        } as K?
    }
}
