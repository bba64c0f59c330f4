package com.galnotra.sdk.base.network

import com.google.gson.Gson
import org.json.JSONObject

/**
 * Gson conversions between server JSON and SDK beans.
 */
object JsonConverter {
    private val gson = Gson()

    @JvmStatic
    fun toJson(any: Any?): String {
        return gson.toJson(any)
    }

    /**
     * A null object gives null; a body that does not fit the bean throws Gson's exception.
     */
    @JvmStatic
    fun <T> fromJson(json: JSONObject?, clazz: Class<T>): T? {
        if (json == null) return null
        return gson.fromJson(json.toString(), clazz)
    }
}
