/*
 * Keeps device and attribution ids for event reporting. Two ids are cached in memory over private
 * SharedPreferences files, and a getter that finds no stored id registers a one-shot change
 * listener, so the caller is answered when something later writes the key. The put methods write
 * to the same files and keys, so a put can complete a pending getter. It also reads and caches an
 * install-referrer string, and maps a report name to a per-channel event name and token. It sends
 * an "extra_id_log" upload at most once per stored device id, waiting up to 2000 ms for the second
 * ad id.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.model.ConfigParmsInfo
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

object ReportUtil {
    private const val TAG = "ReportUtil"
    private const val PURCHASE = "purchase"
    /**
     * In-memory caches that getOaId and getFirebaseId fill lazily from preferences. An empty
     * string means not yet known, so the getter reads the file again.
     */
    private var oaId = ""
    private var firebaseId = ""
    /**
     * Holds strong references to pending listeners, because SharedPreferences keeps registered
     * listeners only weakly. Without this, an anonymous listener could be collected before it
     * fires. Each listener removes itself after it fires.
     */
    private val spListeners = java.util.Collections.synchronizedSet(mutableSetOf<OnSharedPreferenceChangeListener>())
    private const val OAID_ID_KEY = "msa_oaid"
    private const val OAID_SP_NAME = "oaid"
    private const val FIREBASE_ID_KEY = "firebase_id"
    private const val FIREBASE_TOKEN_KEY = "token"
    private const val FIREBASE_SP_NAME = "lilith_fireBase_Token"
    private fun getFirebaseSp(context: Context): SharedPreferences {
        return context.getSharedPreferences(FIREBASE_SP_NAME, Context.MODE_PRIVATE)
    }

    private fun getOaIdSp(context: Context): SharedPreferences {
        return context.getSharedPreferences(OAID_SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * A null context or a missing key yields an empty string, so callers never get null.
     */
    fun getOaIdFromSp(context: Context?): String {
        return if (context != null) {
            getOaIdSp(context).getString(OAID_ID_KEY, "") ?: ""
        } else ""
    }

    /**
     * apply() writes asynchronously. A null context makes this a no-op, and a null oaId removes
     * the key. That removal still notifies a pending getOaId listener, which then reports an empty
     * string.
     */
    fun putOaId(context: Context?, oaId: String?) {
        context?.also {
            getOaIdSp(it).edit().putString(OAID_ID_KEY, oaId).apply()
        }
    }

    fun getFirebaseIdFromSp(context: Context?): String {
        return if (context != null) {
            getFirebaseSp(context).getString(FIREBASE_ID_KEY, "") ?: ""
        } else ""
    }

    fun putFirebaseId(context: Context?, firebaseId: String?) {
        context?.also {
            getFirebaseSp(it).edit().putString(FIREBASE_ID_KEY, firebaseId).apply()
        }
    }

    /**
     * Stored in the same file as the id but under another key, so it never triggers the
     * getFirebaseId listener.
     */
    fun putFirebaseToken(context: Context?, token: String?) {
        context?.also {
            getFirebaseSp(it).edit().putString(FIREBASE_TOKEN_KEY, token).apply()
        }
    }

    fun getFirebaseTokenFromSp(context: Context?): String {
        return if (context != null) {
            getFirebaseSp(context).getString(FIREBASE_TOKEN_KEY, "") ?: ""
        } else ""
    }

    /**
     * Looks first in the memory cache, then in the preferences file. If both are empty it
     * registers a listener instead of answering, and the callback runs only when FIREBASE_ID_KEY
     * changes, on the main thread where SharedPreferences notifies. A null context, or a failure
     * while registering, answers with an empty string at once.
     */
    @JvmStatic
    fun getFirebaseId(context: Context?, callback: CommonResultCallback<String>?) {
        if (context == null) {
            callback?.onCallback("")
            return
        }
        if (firebaseId.isEmpty()) {
            firebaseId = getFirebaseIdFromSp(context)
        }
        LLog.d(TAG, "get firebaseId = $firebaseId")
        if (firebaseId.isEmpty()) {
            try {
                getFirebaseSp(context).registerOnSharedPreferenceChangeListener(object : OnSharedPreferenceChangeListener {
                    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
                        if (FIREBASE_ID_KEY == key) {
                            firebaseId = sp.getString(FIREBASE_ID_KEY, "") ?: ""
                            LLog.d(TAG, "onSPChanged: firebaseId = $firebaseId")
                            callback?.onCallback(firebaseId)
                            // Unregistering here and dropping the strong reference makes the
                            // listener one-shot. Each call made while the id is empty adds its own
                            // listener, so one write answers all waiting callers.
                            sp.unregisterOnSharedPreferenceChangeListener(this)
                            spListeners.remove(this)
                        }
                    }
                }.also { spListeners.add(it) })
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onCallback("")
            }
        } else {
            callback?.onCallback(firebaseId)
        }
    }

    /**
     * Same flow as getFirebaseId, using the oaid file and OAID_ID_KEY.
     */
    @JvmStatic
    fun getOaId(context: Context?, callback: CommonResultCallback<String>?) {
        if (context == null) {
            callback?.onCallback("")
            return
        }
        if (oaId.isEmpty()) {
            oaId = getOaIdFromSp(context)
        }
        LLog.d(TAG, "get oaId = $oaId")
        if (oaId.isEmpty()) {
            try {
                getOaIdSp(context).registerOnSharedPreferenceChangeListener(object : OnSharedPreferenceChangeListener {
                    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
                        if (OAID_ID_KEY == key) {
                            oaId = sp.getString(OAID_ID_KEY, "") ?: ""
                            LLog.d(TAG, "onSPChanged: oaId = $oaId")
                            callback?.onCallback(oaId)
                            sp.unregisterOnSharedPreferenceChangeListener(this)
                            spListeners.remove(this)
                        }
                    }
                }.also { spListeners.add(it) }
                )
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onCallback("")
            }
        } else {
            callback?.onCallback(oaId)
        }
    }

    /**
     * Cached only when non-blank, so a blank result from a failed or empty query is recomputed on
     * the next call.
     */
    private var facebookAttributionInfo = ""
    /**
     * Queries whichever of two install-referrer content providers resolves, with the configured
     * app id appended to the URI path. It returns the "data" string inside the referrer JSON's
     * "utm_content" object. A missing provider, an empty cursor, an absent field or any exception
     * yields an empty string.
     */
    fun getFacebookAttributionInfo(context: Context?): String {
        LLog.d(TAG, "getFacebookAttributionInfo: start $context")
        context ?: return ""
        try {
            if (facebookAttributionInfo.isNotBlank()) return facebookAttributionInfo

            val column = arrayOf("install_referrer", "is_ct", "actual_timestamp")
            val facebookAppId = AndroidResConfig.getConfigValue(context, "lilith_sdk_facebook_app_id", "")
            val pm = context.packageManager
            // The first provider wins when both resolve. With neither installed, the method
            // returns before any query.
            val providerUri = when {
                pm.resolveContentProvider("com.facebook.katana.provider.InstallReferrerProvider", 0) != null ->
                    Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/$facebookAppId")

                pm.resolveContentProvider("com.instagram.contentprovider.InstallReferrerProvider", 0) != null ->
                    Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/$facebookAppId")

                else -> return ""
            }
            LLog.d(TAG, "getFacebookAttributionInfo: providerUri = $providerUri")
            context.contentResolver.query(providerUri, column, null, null, null)?.use {
                if (!it.moveToFirst()) {
                    LLog.d(TAG, "getFacebookAttributionInfo: empty cursor")
                    return ""
                }
                val referrer = it.getString(it.getColumnIndex("install_referrer"))
                LLog.d(TAG, "getFacebookAttributionInfo: install referrer $referrer")
                // Example: a referrer of {"utm_content":{"data":"abc"}} caches and returns "abc".
                // Without utm_content the result is "", which the blank check treats as uncached.
                // Non-JSON text throws into the catch.
                facebookAttributionInfo = JSONObject(referrer).optJSONObject("utm_content")?.optString("data") ?: ""
                LLog.d(TAG, "getFacebookAttributionInfo: $facebookAttributionInfo")
                return facebookAttributionInfo
            } ?: return ""
        } catch (exception: Exception) {
            LLog.d(TAG, "queryFacebookAttributionInfo: fail", exception)
            return ""
        }
    }

    /**
     * Returns the name and token for the channel chosen by type. The three name-only channels look
     * up a string map, fall back to reportName and leave the token empty. The "adjust" branch
     * reads an entry's "alias" and "token" and falls back to empty strings. An unknown type
     * returns (reportName, ""), and any exception returns ("", "").
     */
    @JvmStatic
    fun getRealName(configParmInfo: ConfigParmsInfo?, reportName: String, type: String): Pair<String, String> {
        try {
            var eventName = reportName
            var eventToken = ""
            when (type) {
                "firebase" -> {
                    eventName = getEventName(configParmInfo?.fireBaseReportJsonInfoMap, reportName, reportName)
                    LLog.d(TAG, "firebase eventName $eventName, token $eventToken")
                }
                "appsflyer" -> {
                    eventName = getEventName(configParmInfo?.appFlyerReportMap, reportName, reportName)
                    LLog.d(TAG, "appsflyer eventName $eventName, token $eventToken")
                }
                "kuaishou" -> {
                    eventName = getEventName(configParmInfo?.kuaishouReportMap, reportName, reportName)
                    LLog.d(TAG, "kuaishou eventName $eventName, token $eventToken")
                }
                "adjust" -> {
                    // Only "purchase" is matched ignoring case, so a config key "Purchase" matches
                    // it. Every other name needs an exact key.
                    if (reportName.equals(PURCHASE, ignoreCase = true)) {
                        val purchaseData =
                            configParmInfo?.adjustReportJsonInfoMap?.getFirstValueIgnoreCase(reportName, null)
                        eventName = purchaseData?.let { it["alias"].toString() } ?: ""
                        eventToken = purchaseData?.let { it["token"].toString() } ?: ""
                    } else {
                        val data = configParmInfo?.adjustReportJsonInfoMap?.get(reportName)
                        eventName = data?.let { it["alias"].toString() } ?: ""
                        eventToken = data?.let { it["token"].toString() } ?: ""
                    }
                    LLog.d(TAG, "adjust eventName $eventName, token $eventToken")
                }
            }
            return Pair(eventName, eventToken)
        } catch (exception: Exception) {
            LLog.re(TAG, "getRealName fail $exception")
        }
        return Pair("", "")
    }

    /**
     * Example: a map of {"Purchase" to "buy"} with reportName "PURCHASE" gives "buy". A reportName
     * of "login" that is absent from the map, or a null map, gives defaultVal.
     */
    private fun getEventName(
        map: Map<String, String>?,
        reportName: String,
        defaultVal: String,
    ): String {
        return if (reportName.equals(PURCHASE, ignoreCase = true)) {
            map?.getFirstValueIgnoreCase(reportName, defaultVal)
        } else {
            map?.get(reportName)
        } ?: defaultVal
    }

    /**
     * Keeps the entries whose key equals key ignoring case and takes the first value in the map's
     * iteration order. If no key matches, it returns defaultVal.
     */
    private fun <T> Map<String, T>.getFirstValueIgnoreCase(key: String, defaultVal: T?): T? {
        return mapNotNull { (entryKey, value) ->
            if (entryKey.equals(key, true)) {
                entryKey to value
            } else {
                null
            }
        }.toMap().values.firstOrNull() ?: defaultVal
    }

    var ipV6 = MutableStateFlow<String?>(value = null)
    /**
     * The last ids passed to reportExtraAfId and reportExtraAdId. extraTask reads them when it
     * runs, so it sends the values current at that moment, not those current when it was posted.
     */
    var af_id: String? = ""
    var ad_id: String? = ""
    /**
     * Posted on the UI handler to send whatever ids are known after a delay. reportExtraIdLog
     * removes it when both ids arrive before it runs.
     */
    private val extraTask = Runnable {
        sendExtraLog(SDKConfig.context, hashMapOf("adid" to ad_id, "af_id" to af_id))
    }

    @JvmStatic
    fun reportExtraAdId(context: Context?, mAdId: String?) {
        LLog.reportTraceLog(TAG, "reportExtraAdId mAdId = $mAdId")

        // A null id is ignored and leaves the stored value unchanged. An empty id is stored.
        mAdId ?: return

        ad_id = mAdId
        reportExtraIdLog(context, mAdId)
    }

    @JvmStatic
    fun reportExtraAfId(context: Context?, mAfId: String?) {
        LLog.reportTraceLog(TAG, "reportExtraAfId mAfId = $mAfId")

        mAfId ?: return

        af_id = mAfId
        // With no adjustAppToken configured, ad_id is overwritten with the same value so that both
        // fields match.
        if (TextUtils.isEmpty(SDKConfig.configParams.adjustAppToken)) {
            ad_id = af_id
        }
        reportExtraIdLog(context, mAfId)
    }

    /**
     * If either the app token or the dev-key resource is empty, it sends id at once as adid with
     * an empty af_id. Otherwise it waits for ad_id: with both ids set it cancels any pending
     * extraTask and sends both. With only ad_id set it posts extraTask for 2000 ms later. With
     * ad_id blank it does nothing.
     */
    @JvmStatic
    fun reportExtraIdLog(context: Context?, id: String?) {
        if (TextUtils.isEmpty(SDKConfig.configParams.adjustAppToken) ||
            TextUtils.isEmpty(AndroidResConfig.getConfigValue(context, "lilith_sdk_appsflyer_dev_key", ""))
        ) {
            sendExtraLog(context, hashMapOf("adid" to id, "af_id" to ""))
            return
        }
        try {
            if (!ad_id.isNullOrBlank()) {
                if (!af_id.isNullOrBlank()) {
                    ThreadManager.getUIHandler().removeCallbacks(extraTask)
                    sendExtraLog(context, hashMapOf("adid" to ad_id, "af_id" to af_id))
                    LLog.d(TAG, "report extra now")
                } else {
                    LLog.d(TAG, "delay extra report")
                    // Each call in this state posts one more run. After the first successful send,
                    // sendExtraLog's record check skips the rest.
                    ThreadManager.getUIHandler().postDelayed(extraTask, 2000)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends at most once per device id: after uploading it records the current id, and later calls
     * skip while that id matches. The record is written only after the upload call returns, so an
     * exception leaves no record and a later call retries.
     */
    private fun sendExtraLog(context: Context?, map: HashMap<String, String?>) {
        try {
            if (isExtraIdReportNeeded(context)) {
                LLog.d(TAG, "start report extra_id_log")
                LLog.uploadLogWithRootParams("extra_id_log", "", map, false)
                writeExtraIdReportedRecord(context)
            } else {
                LLog.d(TAG, "needn't report extra_id_log")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A report is needed when the context is null, when the record is absent or empty, or when the
     * record differs from the current DeviceUtils.getAndroidId value. An exception while reading
     * returns false.
     */
    @JvmStatic
    fun isExtraIdReportNeeded(context: Context?): Boolean {
        if (null == context) return true
        try {
            // Package name plus a fixed suffix. This must match the name built in
            // writeExtraIdReportedRecord.
            val name =
                String.format(Locale.US, "%s.lilith.alilogger.extra", context.packageName)
            val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
            if (sp.contains("llhsls_android_id")) {
                val accid = sp.getString("llhsls_android_id", "")
                return if (!TextUtils.isEmpty(accid)) {
                    !TextUtils.equals(accid, DeviceUtils.getAndroidId(context))
                } else {
                    true
                }
            } else {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * A null context writes nothing, so the next check still reports that a send is needed.
     */
    @JvmStatic
    fun writeExtraIdReportedRecord(context: Context?) {
        if (null == context) {
            return
        }
        val name = String.format(Locale.US, "%s.lilith.alilogger.extra", context.packageName)
        val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)

        sp.edit().putString("llhsls_android_id", DeviceUtils.getAndroidId(context)).apply()
    }

    /**
     * Copies the first five entries by position into event_value1 to event_value5, skipping empty
     * ones without shifting later entries, and stops at the sixth. Example: ["a", "", "c"] gives
     * {event_value1=a, event_value3=c}. Null or empty input gives an empty map.
     */
    @JvmStatic
    fun createParameterMapFromArray(parameter: Array<String>?): MutableMap<String, String> {
        val rv = mutableMapOf<String, String>()
        if (null != parameter && parameter.isNotEmpty()) {
            for (i in parameter.indices) {
                val value = parameter[i]
                when (i) {
                    0 -> if (!TextUtils.isEmpty(value)) rv.put("event_value1", value)
                    1 -> if (!TextUtils.isEmpty(value)) rv.put("event_value2", value)
                    2 -> if (!TextUtils.isEmpty(value)) rv.put("event_value3", value)
                    3 -> if (!TextUtils.isEmpty(value)) rv.put("event_value4", value)
                    4 -> if (!TextUtils.isEmpty(value)) rv.put("event_value5", value)
                    else -> return rv
                }
            }
        }
        return rv
    }
}
