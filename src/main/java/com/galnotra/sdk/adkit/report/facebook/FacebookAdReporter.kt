/*
 * Sets up Facebook app-event logging for the ad kit and turns its report calls into logged events.
 * start() must run first: it stores the AdContext, and only when this reporter is not closed does
 * it create the logger and load the per-event JSON config, so with a closed reporter every report
 * call returns without logging. Both report methods build their bundle through makeReportBundle,
 * which can rename the event and its parameters and add default values from that config. The
 * activity callbacks separately try to fill the context's launch URI from a deferred app link.
 */
package com.galnotra.sdk.adkit.report.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.applinks.AppLinkData
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdReportJson
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal
import java.util.Currency

class FacebookAdReporter(reportType: String) : BaseAdStrategy(reportType) {
    /**
     * Stays null when start() saw the reporter closed or newLogger threw; both report methods then
     * do nothing.
     */
    private var appEventsLogger: AppEventsLogger? = null
    private var mAdContext: AdContext? = null
    /**
     * Keyed by event name; an entry may hold alias, params (replacement parameter names by
     * position) and default (extra fixed values).
     */
    private var mEventConfig: JSONObject? = null
    private val TAG = "FacebookAdReporter"
    override val switchControlBySelf = true
    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        mAdContext = adContext
        val application = sdkContext.application
        if (application == null) {
            LLog.d(TAG, "application is null")
            return
        }
        // When closed, automatic logging is switched off and no logger is created, but the
        // Firebase token step below still runs.
        if (adContext.isReporterClosed(reportType)) {
            LLog.d(TAG, "FacebookReporter is closed")
            FacebookSdk.setAutoLogAppEventsEnabled(false)
        } else {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(application)
            }
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            AppEventsLogger.activateApp(application)
            try {
                appEventsLogger = AppEventsLogger.newLogger(application)
            } catch (e: NullPointerException) {
                LLog.w(TAG, "AppEventsLogger is NullPointerException:$e")
            }
            // Reading this property runs its getter, which fills mEventConfig; the Unit value is
            // discarded.
            facebookEventConfig
        }
        try {
            FirebaseApp.initializeApp(application)
            // The token arrives asynchronously and is handed to the Facebook SDK as the push
            // registration id.
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { s: String? ->
                    @Suppress("DEPRECATION")
                    AppEventsLogger.setPushNotificationsRegistrationId(s)
                    LLog.d(TAG, "onSuccess: getToken")
                }
        } catch (e: Exception) {
            LLog.w(TAG, "facebook initializeApp is Exception:", e)
        }
    }

    private val facebookEventConfig: Unit
        private get() {
            try {
                val adReportJson: AdReportJson? = AdConfig.adReportJson
                // A missing report JSON becomes an empty string, which JSONObject rejects with
                // JSONException, so mEventConfig keeps its previous value.
                val faceBookReportJson = adReportJson?.faceBookReportJson ?: ""
                mEventConfig = JSONObject(faceBookReportJson)
            } catch (e: JSONException) {
                LLog.re(TAG, "=== getFacebookEventConfig fail === $e")
            }
        }

    private fun fetchAppLink(context: Context) {
        val adContext = mAdContext
        // Fetches only while no launch URI is known, so an existing URI is never replaced; before
        // start() mAdContext is null and nothing happens.
        if (adContext != null && adContext.launchUri == null) {
            AppLinkData.fetchDeferredAppLinkData(context, object : AppLinkData.CompletionHandler {
                public override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                    LLog.d(TAG, "onDeferredAppLinkDataFetched: ")
                    if (appLinkData != null) {
                        // Runs later in the SDK callback; a null result leaves launchUri
                        // unchanged.
                        adContext.launchUri = appLinkData.targetUri
                    }
                }
            })
        }
    }

    override fun onGameActivityCreate(activity: Activity) {
        fetchAppLink(activity.applicationContext)
    }

    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        fetchAppLink(activity.applicationContext)
    }

    private fun makeReportBundle(name: String, parameters: Map<String, String>?): ReportParams {
        LLog.d(TAG, "makeReportBundle: name = $name")
        val params = Bundle()
        // 特殊事件配置
        val eventConfig = mEventConfig
        var reportName = name
        // Events without a config entry go to the else branch, which copies every parameter whose
        // key and value are non-empty.
        if (eventConfig != null && eventConfig.has(name)) {
            // 当前事件存在单独配置
            val config = eventConfig.optJSONObject(name)

            // 别名
            if (config != null) {
                reportName = config.optString("alias", name)
            }

            // 上报参数
            val reportParams = config?.optJSONArray("params")
            if (!parameters.isNullOrEmpty()) {
                // Positional renaming: the n-th map key takes the n-th name from params. Example:
                // {a=1, b=2, c=3} with params [x, y] gives x=1, y=2, and c is dropped because the
                // loop breaks once the array runs out. The map's iteration order decides the
                // pairing.
                if (reportParams != null && reportParams.length() > 0) {
                    var paramIndex = 0
                    for (key in parameters.keys) {
                        if (!TextUtils.isEmpty(key)) {
                            val value = parameters[key]
                            if (paramIndex < reportParams.length()) {
                                if (!TextUtils.isEmpty(value)) {
                                    params.putString(reportParams.optString(paramIndex, key), value)
                                }
                            } else {
                                break
                            }
                        }
                        // Advances for every key, so an empty key or empty value still uses up a
                        // name from params without putting anything.
                        paramIndex++
                    }
                } else {
                    for (key in parameters.keys) {
                        val value = parameters[key]
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            params.putString(key, value)
                        }
                    }
                }
            }

            // 额外默认参数
            val defaultParams = config?.optJSONObject("default")
            // Defaults are put after the caller's parameters, so a default with the same key
            // replaces the passed value; values other than Boolean, Int, Long, Float, Double and
            // String are skipped.
            if (defaultParams != null && defaultParams.length() > 0) {
                val keys = defaultParams.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    when (val value = defaultParams.opt(key)) {
                        is Boolean -> params.putBoolean(key, value)
                        is Int -> params.putInt(key, value)
                        is Long -> params.putLong(key, value)
                        is Float -> params.putFloat(key, value)
                        is Double -> params.putDouble(key, value)
                        is String -> params.putString(key, value)
                    }
                }
            }
        } else {
            if (!parameters.isNullOrEmpty()) {
                for (key in parameters.keys) {
                    if (!TextUtils.isEmpty(key)) {
                        val value = parameters[key]
                        if (!TextUtils.isEmpty(value)) {
                            params.putString(key, value)
                        }
                    }
                }
            }
        }
        val report = ReportParams()
        report.name = reportName
        report.bundle = params
        return report
    }

    /**
     * 事件上报埋点
     */
    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "report name = $name")
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "report name is null")
            return
        }

        // Null when start() created no logger, in which case the event is dropped.
        if (appEventsLogger != null) {
            val reportParams = makeReportBundle(name, parameters)
            appEventsLogger!!.logEvent(reportParams.name, reportParams.bundle)
        }
    }

    /**
     * 支付成功上报
     */
    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String>?
    ) {
        LLog.d(TAG, "reportWithRevenue: name = $name, currency = $currency, revenue = $revenue")
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "reportWithRevenue name is null")
            return
        }

        if (appEventsLogger != null) {
            val reportParams = makeReportBundle(name, parameters)
            if (parameters != null) {
                // A non-empty order_id is moved to event_id. The lookup uses the caller's map, so
                // an order_id already renamed by a params array stays in the bundle under its new
                // name.
                var orderId = parameters["order_id"]
                orderId = if (orderId != null && orderId.isNotEmpty()) orderId else null
                if (orderId != null) {
                    reportParams.bundle?.putString("event_id", orderId)
                    reportParams.bundle?.remove("order_id")
                }
            }
            // Purchase, in any letter case, goes through logPurchase, which receives no event
            // name, so a configured alias does not apply; currency must be a code
            // Currency.getInstance accepts.
            if (name.equals("Purchase", ignoreCase = true)) {
                appEventsLogger!!.logPurchase(
                        BigDecimal.valueOf(revenue),
                        Currency.getInstance(currency),
                        reportParams.bundle
                )
            } else {
                // Other revenue events carry the amount as the event's value to sum and the
                // currency as fb_currency.
                reportParams.bundle?.putString("fb_currency", currency)
                appEventsLogger!!.logEvent(reportParams.name, revenue, reportParams.bundle)
            }
        }
    }

    /**
     * Holds the resolved event name and parameter bundle returned by makeReportBundle.
     */
    private class ReportParams {
        var name: String? = null
        var bundle: Bundle? = null
    }
}
