package com.galnotra.sdk.logalihelper.utils

import java.lang.reflect.Method

/**
 * Resolved once by reflection; null if unavailable, so getSystemProp then returns null.
 */
private val getSystemPropertyMethod: Method? by lazy {
    try {
        val cls = Class.forName("android.os.SystemProperties")
        cls.getMethod("get", String::class.java)
    } catch (e: Throwable) {
        null
    }
}

fun getSystemProp(name: String): String? {
    return getSystemPropertyMethod?.invoke(null, name) as? String
}
