/*
 * Forwards game analytics events to the TikTok Business SDK. start builds the SDK config from the
 * configured TikTok app id and initializes and starts tracking inside a runOnUiThread block.
 * report looks up each incoming event name in tiktokReportMap. A mapped value naming an EventName
 * constant is tracked as a standard event. Any other value, or an unmapped name, becomes a content
 * or custom event whose properties come from the event_value5 JSON. reportWithRevenue sends a
 * purchase event and reportRegister a registration event, and exceptions in all three are logged
 * rather than rethrown.
 */
package com.galnotra.sdk.adkit.report.tiktok

import android.text.TextUtils
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.spi.ServiceManager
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

class TiktokAdReporter(reportType: String) : BaseAdStrategy(reportType) {

    private val TAG = "TiktokAdReporter"

    private var mAdContext: AdContext? = null

    private val paramsProvider: AdParamsProvider?
        get() = ServiceManager.instance.get(AdParamsProvider::class.java)

    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        mAdContext = adContext
        val application = sdkContext.application
        val ttAppId = AdConfig.adConfigInfo?.tiktokAds?.appId
        LLog.d(TAG, "onCreate context = $application, ttAppId = $ttAppId")
        // A missing or blank app id, or a null application, skips SDK setup entirely.
        if (ttAppId.isNullOrBlank()) {
            return
        }
        if (application == null) {
            return
        }

        // Inside this block, startTrack is called only after initializeSdk has been given the
        // finished config.
        runOnUiThread {
            val builder = TikTokBusinessSdk.TTConfig(application)
                .setAppId(application.packageName)
                .setTTAppId(ttAppId)
            if (AdConfig.isSDKDebug()) {
                builder.openDebugMode()
                builder.setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG)
            }
            TikTokBusinessSdk.initializeSdk(builder)

            TikTokBusinessSdk.startTrack()
            LLog.d(TAG, "=====Init Finish=====")
        }
    }

    override fun report(
        eventName: String,
        token: String?,
        parameters: Map<String, String>?
    ) {
        LLog.d(TAG, "eventName = $eventName, parameters = $parameters")
        // Without a report map, every lookup returns null, so each event goes to the custom branch
        // under its own name.
        val reportConfig = AdConfig.adReportJson?.tiktokReportMap ?: emptyMap()
        try {
            // A mapped value that exactly names an EventName constant is tracked directly; any
            // other value yields null and falls to the else branch.
            val ttEvent = getTiktokEventName(reportConfig[eventName])
            if (ttEvent != null) {
                TikTokBusinessSdk.trackTTEvent(ttEvent)

                // For role_levelup, a second event carries event_value1 as its value; with null
                // parameters, it is sent without that property.
                if (eventName == "role_levelup") {
                    // 发送一个自定义事件
                    val customEvent = TTBaseEvent.newBuilder("DetailedLevel")
                        .apply {
                            parameters?.let {
                                addProperty("value", it["event_value1"])
                            }
                        }
                        .build()
                    TikTokBusinessSdk.trackTTEvent(customEvent)
                }

            } else {
                // fromType gives null for unmapped or unrecognized values, which sends the when to
                // its else case.
                val eventFunc = TiktokEventFunc.fromType(reportConfig[eventName])
                // A missing or malformed event_value5 becomes an empty object, so the event is
                // sent with no properties.
                val customData = try {
                    JSONObject(parameters?.get("event_value5") ?: "{}")
                } catch (e: Exception) {
                    JSONObject()
                }

                LLog.d(TAG, "func = $eventFunc, custom data is $customData")
                val event = when (eventFunc?.funcName ?: "") {
                    "TTViewContentEvent" -> {
                        TTViewContentEvent.newBuilder().let { builder ->
                            wrapParams(builder, customData)
                        }
                    }
                    "TTAddToCartEvent" -> {
                        TTAddToCartEvent.newBuilder().let { builder ->
                            wrapParams(builder, customData)
                        }
                    }
                    "TTCheckoutEvent" -> {
                        TTCheckoutEvent.newBuilder().let { builder ->
                            wrapParams(builder, customData)
                        }
                    }
                    "TTAddToWishlistEvent" -> {
                        TTAddToWishlistEvent.newBuilder().let { builder ->
                            wrapParams(builder, customData)
                        }
                    }
                    else -> {
                        // An unmapped eventName such as "login" is sent as a custom event named
                        // "login".
                        val builder = TTBaseEvent.newBuilder(reportConfig[eventName] ?: eventName)
                        wrapParams(builder, customData)
                    }
                }

                TikTokBusinessSdk.trackTTEvent(event)
            }
        } catch (e: Exception) {
            // A failure from the SDK or a builder is only logged, so the caller never sees it.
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
            // valueOf needs the exact constant name, such as "USD"; an unknown code throws, is
            // caught below, and no purchase is tracked.
            val adCurrency = TTContentsEventConstants.Currency.valueOf(currency)
            TikTokBusinessSdk.trackTTEvent(
                TTPurchaseEvent.newBuilder()
                    .setCurrency(adCurrency)
                    .setValue(revenue).build()
            )
        } catch (e: Exception) {
            LLog.re(TAG, "reportWithRevenue exception", e)
        }
    }

    override fun reportRegister(user: AdUserInfo) {
        LLog.d(TAG, "reportRegister")
        try {
            TikTokBusinessSdk.trackTTEvent(EventName.REGISTRATION)
        } catch (e: Exception) {
            LLog.e(TAG, "reportRegister exception", e)
        }
    }

    /**
     * Only keys starting with "tt_", in any case, are copied, with that prefix removed. For
     * example, {"tt_content_id":"42","level":3} adds content_id=42 and drops level.
     */
    private fun wrapParams(builder: TTBaseEvent.Builder, data: JSONObject): TTBaseEvent {
        data.keys().forEach { key ->
            if (key.startsWith("tt_", ignoreCase = true)) {
                builder.addProperty(key.replaceFirst("tt_", "", ignoreCase = true), data.get(key))
            }
        }
        return builder.build()
    }

    /**
     * Null or empty input returns null without logging; a name that matches no EventName constant
     * is logged and returns null.
     */
    private fun getTiktokEventName(eventName: String?): EventName? {
        if (TextUtils.isEmpty(eventName)) {
            return null
        }

        return try {
            EventName.valueOf(eventName!!)
        } catch (e: Exception) {
            LLog.e(TAG, "getTiktokEventName exception", e)
            null
        }
    }
}
