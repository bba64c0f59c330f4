/*
 * Builds a compact JSON string for one offline log entry with Gson's JsonWriter. The event
 * function writes event_name, an optional non-blank result and an optional extra object. Each
 * extra value goes through writeJsonValue, which recurses into maps, iterables and arrays while
 * counting nesting depth, and writes anything else as a string. The depth cap and safeToString
 * keep one deeply nested or misbehaving value from aborting the whole entry.
 */
package com.galnotra.sdk.common.offline.log

import com.google.gson.stream.JsonWriter
import java.io.StringWriter
import java.lang.reflect.Array

internal object OfflineLogContent {
    /**
     * Written in place of any map, iterable or array found at depth MAX_EXTRA_DEPTH or deeper.
     */
    private const val MAX_DEPTH_MARKER = "[MaxDepthExceeded]"
    private const val TO_STRING_ERROR_MARKER = "[ToStringError]"
    private const val MAX_EXTRA_DEPTH = 3

    /**
     * Returns one JSON object; a null or blank result is left out, so event("open", " ") gives
     * {"event_name":"open"}.
     */
    fun event(eventName: String, result: String? = null, extra: Map<String, Any?>? = null): String {
        val writer = StringWriter()
        JsonWriter(writer).use { json ->
            json.beginObject()
            json.name("event_name").value(eventName)
            result?.takeIf { it.isNotBlank() }?.let { json.name("result").value(it) }
            writeExtra(json, extra)
            json.endObject()
        }
        return writer.toString()
    }

    private fun writeExtra(writer: JsonWriter, extra: Map<String, Any?>?) {
        if (extra.isNullOrEmpty()) return
        // Opening "extra" waits for the first non-null value, so an extra map holding only nulls
        // adds no key at all rather than an empty object.
        var wrote = false
        extra.forEach { (key, value) ->
            if (value == null) return@forEach
            if (!wrote) {
                writer.name("extra")
                writer.beginObject()
                wrote = true
            }
            writer.name(key)
            writeExtraValue(writer, value)
        }
        if (wrote) {
            writer.endObject()
        }
    }

    private fun writeExtraValue(writer: JsonWriter, value: Any?) {
        writeJsonValue(writer, value, depth = 0)
    }

    /**
     * The depth argument counts enclosing containers, starting at 0 for a top-level extra value;
     * listOf(listOf(listOf(listOf(1)))) has lists at depths 0, 1 and 2 written, and the innermost
     * at depth 3 becomes the marker, giving [[["[MaxDepthExceeded]"]]].
     */
    private fun writeJsonValue(writer: JsonWriter, value: Any?, depth: Int) {
        when (value) {
            null -> writer.nullValue()
            is String -> writer.value(value)
            is CharSequence -> writer.value(value.safeToString())
            is Char -> writer.value(value.safeToString())
            is Boolean -> writer.value(value)
            is Number -> writeNumber(writer, value)
            is Map<*, *> -> writeContainer(writer, depth) {
                writeMapBody(writer, value, depth)
            }
            is Iterable<*> -> writeContainer(writer, depth) {
                writeIterableBody(writer, value, depth)
            }
            else -> if (value.javaClass.isArray) {
                writeContainer(writer, depth) {
                    writeArrayBody(writer, value, depth)
                }
            } else {
                writer.value(value.safeToString())
            }
        }
    }

    private inline fun writeContainer(writer: JsonWriter, depth: Int, writeBody: () -> Unit) {
        if (depth >= MAX_EXTRA_DEPTH) {
            writer.value(MAX_DEPTH_MARKER)
        } else {
            writeBody()
        }
    }

    private fun writeMapBody(writer: JsonWriter, map: Map<*, *>, depth: Int) {
        writer.beginObject()
        map.forEach { (rawKey, rawValue) ->
            val key = rawKey ?: return@forEach
            writer.name(key.safeToString())
            writeJsonValue(writer, rawValue, depth + 1)
        }
        writer.endObject()
    }

    private fun writeIterableBody(writer: JsonWriter, iterable: Iterable<*>, depth: Int) {
        writer.beginArray()
        iterable.forEach { writeJsonValue(writer, it, depth + 1) }
        writer.endArray()
    }

    private fun writeArrayBody(writer: JsonWriter, array: Any, depth: Int) {
        writer.beginArray()
        // java.lang.reflect.Array reads primitive arrays too, boxing each element before it is
        // written.
        val length = Array.getLength(array)
        for (index in 0 until length) {
            writeJsonValue(writer, Array.get(array, index), depth + 1)
        }
        writer.endArray()
    }

    /**
     * NaN and infinite doubles or floats are written as strings, because JsonWriter rejects them
     * unless it is lenient.
     */
    private fun writeNumber(writer: JsonWriter, number: Number) {
        when (number) {
            is Double -> if (number.isFinite()) writer.value(number.toDouble()) else writer.value(number.safeToString())
            is Float -> if (number.isFinite()) writer.value(number as Number) else writer.value(number.safeToString())
            else -> writer.value(number)
        }
    }

    /**
     * Any Throwable from toString yields the marker, so one faulty object cannot stop the entry
     * from being written.
     */
    private fun Any.safeToString(): String = try {
        toString()
    } catch (_: Throwable) {
        TO_STRING_ERROR_MARKER
    }
}
