/*
 * Stand-in for the TikTok Business SDK's event (not served here): a name with its properties, built
 * by the reporters and handed to TikTokBusinessSdk.trackTTEvent.
 */
package com.tiktok.appevents.base

import org.json.JSONObject

open class TTBaseEvent(val eventName: String, val properties: JSONObject) {

    open class Builder(private val eventName: String) {
        private val properties = JSONObject()

        fun addProperty(key: String, value: Any?): Builder = apply { properties.put(key, value ?: JSONObject.NULL) }

        fun build(): TTBaseEvent = TTBaseEvent(eventName, JSONObject(properties.toString()))
    }

    companion object {
        @JvmStatic
        fun newBuilder(eventName: String) = Builder(eventName)
    }
}
