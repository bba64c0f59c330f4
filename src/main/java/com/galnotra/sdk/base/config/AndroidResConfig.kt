/*
 * Reads typed values from the app's Android resources by resource name, and reads text files from
 * assets. Each typed overload passes its request to the generic getConfigValue. That method turns
 * the requested class into a resource type name and looks up the identifier in the context's own
 * package. It returns the fallback whenever the context, key or resource is missing, or when a
 * string resource is empty.
 */
package com.galnotra.sdk.base.config

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils

object AndroidResConfig {
    private var assetReader = AssetsResReader()
    @JvmStatic
    @JvmName("getConfigValue")
    fun getConfigValue(context: Context?, key: String?, defaultVal: String?): String? {
        return getConfigValue(context, key, String::class.java, defaultVal)
    }

    @JvmStatic
    @JvmName("getConfigValue")
    fun getConfigValue(context: Context?, key: String?, defaultVal: Boolean): Boolean? {
        // The primitive class is passed because getValueType compares against Boolean::class.java
        // and Int::class.java, which are the primitive classes.
        return getConfigValue(context, key, Boolean::class.javaPrimitiveType, defaultVal)
    }

    @JvmStatic
    @JvmName("getConfigValue")
    fun getConfigValue(context: Context?, key: String?, defaultVal: Int): Int? {
        return getConfigValue(context, key, Int::class.javaPrimitiveType, defaultVal)
    }

    @JvmStatic
    @JvmName("getConfigValue")
    fun <T> getConfigValue(context: Context?, key: String?, clazz: Class<T>?, defaultVal: T?): T? {
        val valueType = getValueType(clazz)
        // An unsupported or null class throws IllegalArgumentException before the null-context
        // check, so it throws even when no context is available.
        require(!TextUtils.isEmpty(valueType)) { "return type not valid..." }
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultVal
        }
        val resources = context.resources
        // getIdentifier returns 0 when no resource of that name and type exists, which leads to
        // the fallback below.
        val id = resources.getIdentifier(key, valueType, context.packageName)
        if (id <= 0) {
            return defaultVal
        }
        try {
            if (valueType == "integer") {
                return resources.getInteger(id) as T
            }
            if (valueType == "bool") {
                return resources.getBoolean(id) as T
            }
            if (valueType == "string") {
                val str = resources.getString(id)
                // An empty string resource is not returned; control falls through to defaultVal.
                if (!TextUtils.isEmpty(str)) return str as T?
            }
        } catch (e: Resources.NotFoundException) {
            // A lookup failure is only logged, and the fallback is returned.
            e.printStackTrace()
        }
        return defaultVal
    }

    private fun getValueType(clazz: Class<*>?): String? {
        if (clazz == null) {
            return null
        }
        if (clazz.isAssignableFrom(String::class.java)) {
            return "string"
        }

        // For example, a Long request is read through the "integer" resource type.
        if (clazz.isAssignableFrom(Int::class.java)
            || clazz.isAssignableFrom(Long::class.java)
        ) {
            return "integer"
        }
        return if (clazz.isAssignableFrom(Boolean::class.java)) {
            "bool"
        } else null
    }

    @JvmStatic
    fun readContentFromAsset(context: Context, filePath: String): String? {
        var content: String? = null

        try {
            // Any exception from the reader yields null rather than propagating, so a missing
            // asset and an empty result look the same only if the reader returns null.
            content = assetReader.readContentFromStream(context, filePath)
        } catch (ignore: Exception) {
        }
        return content
    }
}
