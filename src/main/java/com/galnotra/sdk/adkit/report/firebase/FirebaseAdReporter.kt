/*
 * Forwards the ad kit's report calls to Firebase Analytics. start() creates the analytics
 * instance, turns collection on or off from the reporter's closed flag, caches the Android id and
 * MAC address, and hands the messaging token to the registered AdParamsProvider. Each report
 * method returns early while the analytics instance is null, that is before start() has created
 * it; otherwise events go to logEvent and whether they are collected is left to that flag.
 */
package com.galnotra.sdk.adkit.report.firebase

import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

class FirebaseAdReporter(reportType: String) : BaseAdStrategy(reportType) {
    override val switchControlBySelf = true
    private val TAG = "FirebaseAdReporter"
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var mMacAdds: String? = null
    private var mAndroidId: String? = null
    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        val application = sdkContext.application
        if (application == null) {
            LLog.d(TAG, "application is null")
            return
        }
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(application)
            if (adContext.isReporterClosed(reportType)) {
                // Collection is switched off instead of leaving the instance null, so a closed
                // reporter still accepts report calls.
                mFirebaseAnalytics?.setAnalyticsCollectionEnabled(false)
            } else {
                mFirebaseAnalytics?.setAnalyticsCollectionEnabled(true)
            }
            // Read once here and reused by wrapBundle for every revenue event.
            mAndroidId = DeviceUtils.getAndroidId(application)
            mMacAdds = DeviceUtils.getMacAddress(application)
            FirebaseApp.initializeApp(application)
            val task = FirebaseMessaging.getInstance().token
            // The token arrives asynchronously; it is dropped if no AdParamsProvider is registered
            // at that moment.
            task.addOnSuccessListener { s ->
                LLog.d("FirebaseReporterKit", "getToken token = $s")
                if (s != null) {
                    val paramsProvider = this.paramsProvider
                    paramsProvider?.putFirebaseToken(s)
                }
            }
        } catch (e: Exception) {
            LLog.w(TAG, "FirebaseReporter==error==", e)
        }
    }

    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "report name = $name")
        if (mFirebaseAnalytics == null || name.isEmpty()) {
            LLog.re(TAG, "report mFirebaseAnalytics is null or name is null")
            return
        }
        val params = Bundle()
        // The event name is also put into the bundle as new_event_name; a caller parameter with
        // that key replaces it, since parameters are put afterwards.
        params.putString("new_event_name", name)
        if (!parameters.isNullOrEmpty()) {
            for (key in parameters.keys) {
                val value = parameters[key]
                if (key.isNotEmpty() && !value.isNullOrEmpty()) {
                    params.putString(key, value)
                }
            }
        }
        mFirebaseAnalytics?.logEvent(name, params)
    }

    override fun reportWithRevenue(
            name: String,
            token: String?,
            currency: String,
            revenue: Double,
            parameters: Map<String, String>?
    ) {
        LLog.d(TAG, "reportWithRevenue=$name=$currency=$revenue")
        if (name.isEmpty()) {
            LLog.d(TAG, "reportWithRevenue is null")
            return
        }
        if (mFirebaseAnalytics == null) {
            LLog.re(TAG, "reportRegister mFirebaseAnalytics is null")
            return
        }
        val params = Bundle()
        params.putString("new_event_name", name)
        if (!parameters.isNullOrEmpty()) {
            for (key in parameters.keys) {
                val value = parameters[key]
                if (key.isNotEmpty() && !value.isNullOrEmpty()) {
                    params.putString(key, value)
                }
            }
        }
        // Put after the caller's parameters, so these replace any with the same key; the amount
        // goes in twice, as revenue and as value.
        params.putString("currency", currency)
        params.putDouble("revenue", revenue)
        params.putDouble("value", revenue)
        if (parameters != null) {
            // A non-empty order_id is copied to transaction_id and removed from the bundle.
            var orderId = parameters["order_id"]
            orderId = if (orderId != null && orderId.isNotEmpty()) orderId else null
            if (orderId != null) {
                params.putString("transaction_id", orderId)
                params.remove("order_id")
            }
        }
        // Runs last, so android_id and mac_address hold the cached device values, which are null
        // if start() did not reach them.
        wrapBundle(params)
        mFirebaseAnalytics!!.logEvent(name, params)
    }

    private fun wrapBundle(bundle: Bundle?) {
        if (bundle == null) return
        bundle.putString("android_id", mAndroidId)
        bundle.putString("mac_address", mMacAdds)
    }

    override fun reportRegister(user: AdUserInfo) {
        LLog.reportTraceLog(TAG, "reportRegister")
        if (mFirebaseAnalytics == null) {
            LLog.re(TAG, "reportRegister mFirebaseAnalytics is null")
            return
        }
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.METHOD, user.loginType)
        // The same bundle is logged as both sign_up and event_activation.
        mFirebaseAnalytics!!.logEvent("sign_up", params)
        mFirebaseAnalytics!!.logEvent("event_activation", params)
    }

    override fun reportLogin(user: AdUserInfo) {
        LLog.reportTraceLog(TAG, "report login = ")
        if (mFirebaseAnalytics == null) {
            LLog.re(TAG, "reportLogin mFirebaseAnalytics is null")
            return
        }
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.METHOD, user.loginType)
        mFirebaseAnalytics!!.logEvent("login", params)
    }

    /**
     * Looked up from ServiceManager on every read, so a provider registered after start() is still
     * found when the token arrives.
     */
    private val paramsProvider: AdParamsProvider?
        private get() = ServiceManager.Companion.getInstance().get(AdParamsProvider::class.java)
}
