/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String), looked
 * up once and lazily.
 */
package com.galnotra.sdk.gamekit.devicescore

import java.lang.reflect.Method

private val getSystemPropertyMethod: Method? by lazy {
    try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
    } catch (e: Throwable) {
        // Any lookup failure caches null, so getSystemProp then always returns null.
        null
    }
}

internal fun getSystemProp(name: String): String? {
    val getter = getSystemPropertyMethod ?: return null
    val result = getter.invoke(null, name)
    // A non-String result also yields null.
    return result as? String
}
