/*
 * Forwards SDK analytics events to the TikTok Business SDK. start initializes that SDK once a
 * TikTok app id and an Android context are configured. report looks up each event name in the
 * configured tiktokReportMap. A mapped value that names a standard EventName is tracked as is; any
 * other value, or an unmapped name, becomes a content or custom event whose properties come from
 * the "tt_" keys of the event_value5 JSON. reportWithRevenue sends a purchase and reportRegister
 * sends a registration, and every tracking failure is logged rather than thrown.
 */
package com.galnotra.sdk.base.report.tiktok

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.context.SDKContext
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName
import com.tiktok.appevents.base.TTBaseEvent
import com.tiktok.appevents.contents.TTAddToCartEvent
import com.tiktok.appevents.contents.TTAddToWishlistEvent
import com.tiktok.appevents.contents.TTCheckoutEvent
import com.tiktok.appevents.contents.TTContentsEventConstants
import com.tiktok.appevents.contents.TTPurchaseEvent
import com.tiktok.appevents.contents.TTViewContentEvent
import org.json.JSONObject

class TikTokReporter(reportType: String) : BaseReportStrategy(reportType) {
    companion object {
        private const val TAG = "TikTokReporter"
    }

    override fun start(sdkContext: SDKContext, reportContext: ReportContext) {
        val ttAppId = SDKConfig.configParams.tiktokAdsAppId
        LLog.d(TAG, "onCreate context = ${SDKConfig.context}, ttAppId = $ttAppId")

        // Without an app id or context, nothing is initialized and start just returns.
        if (ttAppId.isNullOrBlank() || SDKConfig.context == null) return

        // The SDK is configured and started inside runOnUiThread, so start may return before
        // initialization finishes.
        runOnUiThread {
            // The host app's package name is used as the app id, and the TikTok id comes from
            // config.
            val config = TikTokBusinessSdk.TTConfig(SDKConfig.context)
                .setAppId(SDKConfig.context!!.packageName)
                .setTTAppId(ttAppId)

            // Debug mode and DEBUG logging are enabled only in SDK debug builds.
            if (SDKConfig.isDebug) {
                config.openDebugMode()
                config.setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG)
            }


            TikTokBusinessSdk.initializeSdk(config)
            // Tracking starts only after initializeSdk has been given the config.
            TikTokBusinessSdk.startTrack()

            LLog.d(TAG, "=====Init Finish=====")
        }
    }

    override fun report(eventName: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "eventName = $eventName, parameters = $parameters")
        val mapping = SDKConfig.configParams.tiktokReportMap
        try {
            // ttEvent is null when the name has no mapping, and getTiktokEventName then returns
            // null.
            val ttEvent = mapping[eventName]
            val tiktokEventName = getTiktokEventName(ttEvent)
            // The null branch handles three cases: unmapped names, content-event names such as
            // "TTCheckoutEvent", and custom names that are not EventName constants.
            if (tiktokEventName == null) {
                val func = TiktokEventFunc.fromType(ttEvent)
                //event_value5
                var customData: JSONObject
                // A missing event_value5 parses as "{}", and malformed JSON falls back to an empty
                // object, so the event is still sent, only without properties.
                try {
                    val value = parameters?.get("event_value5")
                    customData = JSONObject(value ?: "{}")
                } catch (e: Exception) {
                    customData = JSONObject()
                }
                LLog.d(TAG, "func = $func, custom data is $customData")
                // Example: a mapping of "buy" to "TTAddToCartEvent" builds an add-to-cart event,
                // while "buy" to "Foo" builds a custom event named Foo. An unmapped "buy" builds a
                // custom event named "buy".
                val ttBaseEvent: TTBaseEvent = when (func?.funcName ?: "") {
                    "TTViewContentEvent" ->
                        wrapParams(TTViewContentEvent.newBuilder(), customData)

                    "TTAddToCartEvent" ->
                        wrapParams(TTAddToCartEvent.newBuilder(), customData)

                    "TTCheckoutEvent" ->
                        wrapParams(TTCheckoutEvent.newBuilder(), customData)

                    "TTAddToWishlistEvent" ->
                        wrapParams(TTAddToWishlistEvent.newBuilder(), customData)

                    else ->
                        wrapParams(TTBaseEvent.newBuilder(ttEvent ?: eventName), customData)
                }

                TikTokBusinessSdk.trackTTEvent(
                    ttBaseEvent
                )
            } else {
                // A standard event is sent by name alone, and parameters are not attached.
                TikTokBusinessSdk.trackTTEvent(tiktokEventName)

                // role_levelup also sends a separate DetailedLevel event whose "value" is
                // event_value1. If parameters is null, that event goes out with no property.
                if (eventName == "role_levelup") {
                    val event = TTBaseEvent.newBuilder("DetailedLevel")
                    if (parameters != null) {
                        event.addProperty("value", parameters["event_value1"])
                    }
                    TikTokBusinessSdk.trackTTEvent(event.build())
                }
            }
        } catch (e: Exception) {
            // Any exception from the mapping or the tracking calls is logged here and not
            // rethrown.
            LLog.re(TAG, "report exception", e)
        }
    }

    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String>?
    ) {
        LLog.d(TAG, "reportWithRevenue currency = $currency, revenue = $revenue")

        try {
            // valueOf needs the currency string to match an enum constant name exactly. Any other
            // string throws, and the purchase is then only logged.
            val tiktokCurrency = TTContentsEventConstants.Currency.valueOf(currency)
            TikTokBusinessSdk.trackTTEvent(
                TTPurchaseEvent.newBuilder()
                    .setCurrency(tiktokCurrency)
                    .setValue(revenue)
                    .build()
            )
        } catch (e: Exception) {
            LLog.re(TAG, "reportWithRevenue exception", e)
        }
    }


    override fun reportRegister(user: User) {
        LLog.d(TAG, "reportRegister")
        try {
            TikTokBusinessSdk.trackTTEvent(EventName.REGISTRATION)
        } catch (e: Exception) {
            LLog.e(TAG, "reportRegister exception", e)
        }
    }

    /**
     * Only keys starting with "tt_" (any case) are forwarded, with the prefix removed:
     * {"tt_price": 9.9, "foo": 1} becomes property price = 9.9, and so does "TT_price".
     */
    private fun wrapParams(builder: TTBaseEvent.Builder, data: JSONObject): TTBaseEvent {
        val keys = data.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (key.startsWith("tt_", ignoreCase = true)) {
                // The key is known to start with the prefix, so removing the first
                // case-insensitive "tt_" strips exactly that prefix. data.get passes the raw JSON
                // value through, whether it is a number, string or nested object.
                builder.addProperty(key.replaceFirst("tt_", "", true), data.get(key))
            }
        }

        return builder.build()
    }

    private fun getTiktokEventName(eventName: String?): EventName? {
        // A null or empty name returns early without calling valueOf. A name that is not an
        // EventName constant logs an error and also returns null, which sends the caller down the
        // custom-event path.
        if (eventName.isNullOrEmpty()) return null
        try {
            return EventName.valueOf(eventName)
        } catch (e: Exception) {
            LLog.e(TAG, "getTiktokEventName exception", e)
        }
        return null
    }
}
