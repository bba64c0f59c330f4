/*
 * Stand-in for the TikTok Business SDK's entry point (com.tiktok:business-sdk, the events SDK), which
 * no registry here serves: only the members the SDK's TikTok reporters call. TikTok's event server is
 * a host, absent here: each tracked event is delivered as a log line (tag TikTokBusinessSdk) with the
 * TikTok app id, the event name and its properties. Events tracked before initializeSdk and
 * startTrack wait and are delivered when tracking starts.
 */
package com.tiktok

import android.content.Context
import android.util.Log
import com.tiktok.appevents.base.EventName
import com.tiktok.appevents.base.TTBaseEvent

object TikTokBusinessSdk {
    private const val TAG = "TikTokBusinessSdk"

    enum class LogLevel { INFO, DEBUG }

    class TTConfig(val context: Context?) {
        var appId: String = ""
            private set
        var ttAppId: String = ""
            private set
        var debug = false
            private set
        var logLevel = LogLevel.INFO
            private set

        fun setAppId(appId: String) = apply { this.appId = appId }

        fun setTTAppId(ttAppId: String) = apply { this.ttAppId = ttAppId }

        fun openDebugMode() = apply { debug = true }

        fun setLogLevel(level: LogLevel) = apply { logLevel = level }
    }

    private var config: TTConfig? = null
    private var tracking = false
    private val pending = ArrayList<TTBaseEvent>()

    @JvmStatic
    fun initializeSdk(config: TTConfig) {
        synchronized(this) { this.config = config }
        if (config.logLevel == LogLevel.DEBUG) {
            Log.d(TAG, "initializeSdk app ${config.appId}, TikTok app ${config.ttAppId}, debug ${config.debug}")
        }
    }

    /** Starts delivering events; without initializeSdk nothing starts. */
    @JvmStatic
    fun startTrack() {
        val events = synchronized(this) {
            if (config == null) return
            tracking = true
            ArrayList(pending).also { pending.clear() }
        }
        events.forEach { deliver(it) }
    }

    @JvmStatic
    fun trackTTEvent(name: EventName) {
        trackTTEvent(TTBaseEvent.newBuilder(name.name).build())
    }

    @JvmStatic
    fun trackTTEvent(event: TTBaseEvent) {
        synchronized(this) {
            if (!tracking) {
                pending.add(event)
                return
            }
        }
        deliver(event)
    }

    private fun deliver(event: TTBaseEvent) {
        Log.i(TAG, "track ${config?.ttAppId} ${event.eventName} ${event.properties}")
    }
}
