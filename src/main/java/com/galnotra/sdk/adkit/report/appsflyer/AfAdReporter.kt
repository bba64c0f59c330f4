/*
 * Connects the AppsFlyer SDK to the ad kit's reporting strategy. initBeforeAgreement stores the
 * SDK and ad contexts and configures the library, registering conversionListener. start later
 * fills customDataMap, sets consent data and starts tracking on the game activity. Conversion and
 * attribution callbacks broadcast the raw conversion data and, when AppsFlyer deep linking is
 * selected, pass the link to AdContext.setLaunchDeepLink. The report methods need the application
 * from the stored SDK context, so they return early until initBeforeAgreement has run. They also
 * re-check the dev key and the reporter's closed flag on every call.
 */
package com.galnotra.sdk.adkit.report.appsflyer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.galnotra.sdk.adkit.LLHAdKit
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.network.JsonConverter
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.AttributionSource
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class AfAdReporter(reportType: String) : BaseAdStrategy(reportType) {

    private val TAG = "AfAdReporter"

    /**
     * Holds the extra fields passed to AppsFlyer through setAdditionalData in initData.
     * ConcurrentHashMap throws NullPointerException on a null value, and the try blocks in
     * initAdditionalData catch it, which skips the rest of that block.
     */
    private val customDataMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

    /**
     * Written in initAF and read inside SDK callbacks that may run on another thread, so it is
     * volatile. It stays false if initAF returns early.
     */
    @Volatile
    private var afDeeplinkEnabled = false

    /**
     * Both contexts are set only by initBeforeAgreement. Until then, report and reportWithRevenue
     * exit early because the application is null.
     */
    private var mAdContext: AdContext? = null
    private var mSDKContext: SDKContext? = null

    /**
     * Filled only after a successful start, in the start listener's onSuccess.
     */
    private var appsFlyerUID: String? = null

    /**
     * One-shot flags that are never reset. Only the first event failure and the first purchase
     * failure are escalated through reportException; later failures are only logged as warnings.
     */
    private val errorEventNotified = AtomicBoolean()
    private val errorPurchaseNotified = AtomicBoolean()

    /**
     * Looked up from ServiceManager on every access. When no provider is registered, every ?. call
     * on it is skipped and the related data is left out.
     */
    private val paramsProvider: AdParamsProvider?
        get() = ServiceManager.getInstance().get(AdParamsProvider::class.java)

    override fun initBeforeAgreement(sdkContext: SDKContext, adContext: AdContext) {
        mSDKContext = sdkContext
        mAdContext = adContext
        initAF()
    }

    /**
     * Only intents that carry a data URI are forwarded for deep-link handling. Replacing
     * activity.intent makes later getIntent calls on that activity see the new intent.
     */
    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        if (newIntent.data != null) {
            AppsFlyerLib.getInstance().performOnDeepLinking(newIntent, activity)
            activity.intent = newIntent
        }
    }

    override fun start(sdkContext: SDKContext, adContext: AdContext) {
        LLog.d(TAG, "start")
        // A closed reporter never starts tracking, although initBeforeAgreement may already have
        // initialised the library.
        if (adContext.isReporterClosed(reportType)) {
            LLog.d(TAG, "AF report closed.")
            return
        }
        startAF()
    }

    private val conversionListener: AppsFlyerConversionListener =
        object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                // A null map is dropped without being broadcast.
                conversionData ?: return
                LLog.d(
                    TAG,
                    "onConversionDataSuccess: fields=${conversionData.size}, keys=${conversionData.keys}"
                )

                // The broadcast happens whether or not deep linking is enabled; only the link
                // handling below depends on the flag.
                broadcastConversionData(conversionData)

                if (afDeeplinkEnabled) {
                    val afStatus = conversionData["af_status"] as? String
                    // The safe cast turns a non-Boolean value into null. For example, the string
                    // "true" would be treated as not a first launch.
                    val isFirstLaunch = conversionData["is_first_launch"] as? Boolean
                    if (afStatus == "Non-organic") {
                        // Only a non-organic first launch forwards the attribution. A non-organic
                        // re-open with is_first_launch false just logs here.
                        if (isFirstLaunch == true) {
                            val stringMap = hashMapOf<String, String>()
                            for ((key, value) in conversionData) {
                                // Values are converted to strings, and nulls become empty strings,
                                // because tryNotifyOneLinkAttributes takes a Map of String to
                                // String.
                                stringMap[key] = value?.toString() ?: ""
                            }
                            tryNotifyOneLinkAttributes(stringMap, null)
                        } else {
                            LLog.d(TAG, "Conversion: Not First Launch")
                        }
                    } else {
                        LLog.d(TAG, "Conversion: This is an organic install.")
                    }
                }
            }

            override fun onConversionDataFail(errorMessage: String?) {
                LLog.d(TAG, "error getting conversion data: $errorMessage")
                LLog.reportThirdErrorLog("appsflyer", "-999", errorMessage)
                // The failure still reaches AdContext, with null data and the error text, so a
                // waiting consumer gets an answer instead of nothing.
                tryNotifyOneLinkAttributes(null, errorMessage)
            }

            override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
                val data = attributionData ?: return
                // The null check comes first, so a null map returns before the flag is even read.
                if (!afDeeplinkEnabled) return
                LLog.d(
                    TAG,
                    "onAppOpenAttribution: fields=${data.size}, keys=${data.keys}"
                )
                val stringMap = hashMapOf<String, String>()
                for ((key, value) in data) {
                    stringMap[key] = value?.toString() ?: ""
                }
                tryNotifyOneLinkAttributes(stringMap, null)
            }

            override fun onAttributionFailure(errorMessage: String?) {
                LLog.d(TAG, "error onAttributionFailure : $errorMessage")
                LLog.reportThirdErrorLog("appsflyer", "-998", errorMessage)
                tryNotifyOneLinkAttributes(null, errorMessage)
            }
        }

    /**
     * Serialises the conversion map to JSON and publishes it on the public observable. Any
     * failure, including in JSON conversion, is only logged, so the SDK callback keeps running.
     */
    private fun broadcastConversionData(conversionData: MutableMap<String, Any>) {
        try {
            val jsonStr = JsonConverter.toJson(conversionData)
            LLog.d(
                TAG,
                "broadcastConversionData: source=appsflyer, fields=${conversionData.size}"
            )
            // 64: attribution data command
            Observables.getPublic().notifyCmd(
                64,
                AttributionSource.APPSFLYER,
                jsonStr
            )
        } catch (t: Throwable) {
            LLog.e(TAG, "broadcastConversionData error", t)
        }
    }

    /**
     * Forwards either the attribution map or an error message to AdContext, using the "link" entry
     * as the deep-link URI. It does nothing unless AppsFlyer deep linking is enabled.
     */
    private fun tryNotifyOneLinkAttributes(
        attributionData: Map<String, String>?,
        errorMessage: String?
    ) {
        if (!afDeeplinkEnabled) return

        LLog.d(TAG, "========= tryNotifyOneLinkAttributes =========")
        var openString: String? = null
        try {
            val linkValueList = attributionData?.get("link")
            openString = linkValueList
            LLog.d(
                TAG,
                "tryNotifyOneLinkAttributes: link = $linkValueList, errorMessage = $errorMessage"
            )
            // A missing or blank link gives a null Uri, but the attribution map is still passed
            // along. For example, data without a "link" key reports null Uri plus the full map.
            val deeplinkUri: Uri? = if (openString.isNullOrBlank()) null else Uri.parse(openString)
            mAdContext?.setLaunchDeepLink(
                0,
                deeplinkUri,
                attributionData,
                errorMessage
            )
        } catch (e: Exception) {
            LLog.e(TAG, "tryNotifyOneLinkAttributes", e)
            // If parsing or forwarding throws, AdContext still receives a call, with no link or
            // data and the exception message.
            mAdContext?.setLaunchDeepLink(
                0,
                null,
                null,
                e.message
            )
        }
    }

    /**
     * Returns without calling init when there is no application or no dev key. In that case
     * conversionListener is never registered and afDeeplinkEnabled remains false.
     */
    private fun initAF() {
        LLog.d(TAG, "initAF: start")
        val context = mSDKContext?.application
        if (context == null) {
            LLog.w(TAG, "initAF: context is null")
            return
        }
        val devKey: String? = paramsProvider?.getAfDevKey()
        if (devKey.isNullOrBlank()) {
            LLog.d(TAG, "initAF: dev_key is null")
            return
        }
        // These collection settings are applied before init so they are in effect from the first
        // request.
        AppsFlyerLib.getInstance().setCollectIMEI(false)
        AppsFlyerLib.getInstance().setCollectAndroidID(false)
        AppsFlyerLib.getInstance().setDisableNetworkData(true)

        // 国内数据上报应用程序到 appsflyer-cn.com
        if (paramsProvider?.isForeign() != true) {
            LLog.d(TAG, "domestic report to appsflyer-cn.com")
            AppsFlyerLib.getInstance().setHost("", "appsflyer-cn.com")
        }
        AppsFlyerLib.getInstance().setDebugLog(AdConfig.isSDKDebug())
        val deepLinkType: String? = paramsProvider?.getDeeplinkType()
        // Only a deep-link type of "af" or "" enables the flag. Any other value, or null from a
        // missing provider, leaves it false.
        afDeeplinkEnabled = deepLinkType == "af" || deepLinkType == ""
        LLog.d(TAG, "initAF: afDeeplinkEnabled=$afDeeplinkEnabled")
        AppsFlyerLib.getInstance().init(devKey, conversionListener, context)
    }

    /**
     * Needs the current game activity, because AppsFlyerLib.start takes an Activity. Additional
     * data and consent are set before start so the first session carries them.
     */
    private fun startAF() {
        LLog.d(TAG, "=========startAF=========")
        val activity: Activity? = SDKUIState.getInstance().gameActivity
        if (activity == null) {
            // A missing activity is escalated with reportException rather than just logged, and
            // tracking does not start.
            LLog.reportException(TAG, "Report", "activity is null.")
            return
        }
        LLog.d(
            TAG,
            "startAF: gameActivity=${activity.javaClass.name}@${
                System.identityHashCode(
                    activity
                )
            } taskId=${activity.taskId} isFinishing=${activity.isFinishing}"
        )
        val context = mSDKContext?.application
        if (context == null) {
            LLog.e(TAG, "context is null")
            return
        }
        val devKey: String? = paramsProvider?.getAfDevKey()
        if (devKey.isNullOrBlank()) {
            LLog.e(TAG, "AppsFlyerReporter dev_key is null")
            return
        }

        initData(context)
        setupDMAConsent()
        AppsFlyerLib.getInstance().start(activity, devKey, object : AppsFlyerRequestListener {
            override fun onSuccess() {
                // The UID is read only once start succeeds, then passed to the params provider
                // when one is registered.
                appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context)
                LLog.d(TAG, "af start success. ad_id = $appsFlyerUID")
                paramsProvider?.reportExtraAfId(appsFlyerUID)
            }

            override fun onError(errorCode: Int, errorDesc: String) {
                // A start failure is only logged; appsFlyerUID stays null.
                LLog.e(TAG, "af start error: $errorCode, msg = $errorDesc")
            }
        })
    }

    private fun initData(context: Context) {
        if (paramsProvider?.isForeign() != true) {
            // The OAID is fetched only on the domestic path. It is applied inside the provider's
            // callback, which may run after start has already been called.
            paramsProvider?.getOaId { oaid ->
                LLog.d(TAG, "af set oaid = $oaid")
                AppsFlyerLib.getInstance().setOaidData(oaid)
            }
        }
        //添加额外信息
        initAdditionalData()
        // Repeats the debug-log setting from initAF, which matters when start runs without a prior
        // initAF.
        AppsFlyerLib.getInstance().setDebugLog(AdConfig.isSDKDebug())

        //初始化内置参数
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(context))
        AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getDeviceId(context))

        try {
            LLog.d(TAG, "initData: set custom data")
            // Passes the map filled by initAdditionalData, so initAdditionalData must run before
            // this line.
            AppsFlyerLib.getInstance().setAdditionalData(customDataMap)
        } catch (e: Exception) {
            LLog.d(TAG, "onCreate: setAdditional fail $e")
        }
    }

    /**
     * Chooses consent by region. For EEA users it calls AppsFlyerConsent.forGDPRUser(true, true),
     * granting data-usage and ad-personalisation consent. Non-EEA users, or a missing provider,
     * get the non-GDPR consent.
     */
    private fun setupDMAConsent() {
        val isEEA = paramsProvider?.isEEA() == true
        LLog.d(TAG, "[setupDMAConsent] isEEA=$isEEA")
        val consent = if (isEEA) {
            AppsFlyerConsent.forGDPRUser(true, true)
        } else {
            AppsFlyerConsent.forNonGDPRUser()
        }
        AppsFlyerLib.getInstance().setConsentData(consent)
    }

    /**
     * Uses separate try blocks so a failure in one group of fields does not drop the next. For
     * example, if the MAC lookup throws, channel_info, versions and preset data are still added.
     */
    private fun initAdditionalData() {
        try {
            customDataMap["server_pkg_name"] = DeviceUtils.getCbtPackageName()
            customDataMap["sdk_debug_mode"] = if (AdConfig.isSDKDebug()) "dev" else "product"
            val ipv6: String? = paramsProvider?.getIpV6()
            if (!ipv6.isNullOrBlank()) {
                customDataMap["dap_ipv6"] = ipv6
            }
            val info = paramsProvider?.getDapInfo()
            try {
                // Copies only these three keys, each only when present in the provider's info map.
                if (!info.isNullOrEmpty()) {
                    info["aos_channel"]?.let { customDataMap["aos_channel"] = it }
                    info["aos_adid"]?.let { customDataMap["aos_adid"] = it }
                    info["game_id"]?.let { customDataMap["game_id"] = it }
                }
                customDataMap["mac_address"] =
                    DeviceUtils.getMacAddress(mSDKContext?.application) ?: ""
            } catch (e: Exception) {
                LLog.e(TAG, "af initAdditionalData error!", e)
            }
            try {
                val channelInfo: String? = paramsProvider?.getDAPChannelInfo()
                if (!channelInfo.isNullOrBlank()) {
                    customDataMap["channel_info"] = channelInfo
                }
                // The Meta install referrer is added only on the foreign path and only when it is
                // not blank.
                if (paramsProvider?.isForeign() == true) {
                    val attrInfo = paramsProvider?.getFacebookAttributionInfo() ?: ""
                    if (attrInfo.isNotBlank()) {
                        customDataMap["meta_install_referrer"] = attrInfo
                    }
                }
                putFirebaseId()
                customDataMap["park_sdk_version"] = paramsProvider?.getParkSdkVersion() ?: ""
                customDataMap["ad_sdk_version"] = LLHAdKit.VERSION
                // Preset data is added last, so any preset key with the same name overwrites an
                // entry added earlier.
                customDataMap.putAll(PresetDataManager.getPresetData(LLHLogPresetDataType.DAP))
            } catch (e: Exception) {
                LLog.e(TAG, "af initAdditionalData error!", e)
            }
        } catch (e: Exception) {
            LLog.e(TAG, "af initAdditionalData error!", e)
        }
    }

    /**
     * Adds the Firebase id only on the foreign path. A missing id is stored as an empty string,
     * and a failure is logged without stopping initAdditionalData.
     */
    private fun putFirebaseId() {
        LLog.d(TAG, "putFirebaseId: start")
        if (paramsProvider?.isForeign() == true) {
            try {
                val fid = paramsProvider?.getFirebaseIdFromSp() ?: ""
                LLog.d(TAG, "putFirebaseId: $fid")
                customDataMap["app_instance_id"] = fid
            } catch (e: Exception) {
                LLog.re(TAG, "putFirebaseId exception", e)
            }
        }
    }

    /**
     * Sends a plain event after several guards, in order: application present, dev key present,
     * name not empty, name shorter than 45 characters, and reporter not closed. A 44-character
     * name passes, but a 45-character name is dropped with a log.
     */
    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "af report name $name")
        val context = mSDKContext?.application
        if (context == null) {
            LLog.d(TAG, "af report context is null")
            return
        }
        if (paramsProvider?.getAfDevKey().isNullOrBlank()) {
            LLog.d(TAG, "af report dev_key is null")
            return
        }
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "af report event name is null")
            return
        }
        if (name.length >= 45) {
            LLog.re(TAG, "af report event name is over long")
            return
        }
        // A null AdContext counts as not closed, so the event is still sent.
        if (mAdContext != null && mAdContext?.isReporterClosed(reportType)!!) {
            LLog.d(TAG, "af report closed. ignore report $name")
            return
        }
        try {
            val params: MutableMap<String, Any> = HashMap()
            // Entries with an empty key or value are dropped. For example, {"a":"1","b":""} sends
            // only a=1.
            if (parameters != null && !parameters.isEmpty()) {
                for (key in parameters.keys) {
                    val valueObject = parameters[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(valueObject)) {
                        params[key] = parameters[key]!!
                    }
                }
            }
            AppsFlyerLib.getInstance().logEvent(
                context,
                name,
                params,
                object : AppsFlyerRequestListener {
                    override fun onSuccess() {
                        LLog.reportTraceDebugLog(TAG, "$name, Event report successful")
                    }

                    override fun onError(i: Int, message: String) {
                        LLog.w(
                            TAG,
                            "af report $name, Event failed to be sent. Error code: $i, Error description: $message"
                        )
                        // Only the first failed plain event across this reporter's lifetime is
                        // escalated.
                        if (errorEventNotified.compareAndSet(false, true)) {
                            LLog.reportException(
                                TAG,
                                "Report",
                                "af report $name, Event failed to be sent. Error code: $i, Error description: $message"
                            )
                        }
                    }
                })
        } catch (e: Exception) {
            LLog.w(TAG, "af report is exception:$e")
        }
    }

    /**
     * Adds currency and revenue to the copied parameters and sends the event, with no name-length
     * check here. Both values are written after the caller's entries, so they override caller keys
     * named af_currency or af_revenue.
     */
    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String>?
    ) {
        try {
            LLog.d(TAG, "report Revenue name = $name, currency = $currency, revenue = $revenue")
            val context = mSDKContext?.application
            if (context == null) {
                LLog.d(TAG, "af reportWithRevenue context is null")
                return
            }
            if (paramsProvider?.getAfDevKey().isNullOrBlank()) {
                LLog.d(TAG, "af report dev_key is null")
                return
            }
            if (mAdContext != null && mAdContext?.isReporterClosed(reportType)!!) {
                LLog.d(TAG, "af reportWithRevenue report closed. ignore report $name")
                return
            }
            // LinkedHashMap keeps the caller's parameter order, followed by the two revenue
            // fields.
            val params: MutableMap<String, Any> = LinkedHashMap()
            if (parameters != null && !parameters.isEmpty()) {
                for (key in parameters.keys) {
                    val valueObject = parameters[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(valueObject)) {
                        params[key] = parameters[key]!!
                    }
                }
            }
            params["af_currency"] = currency
            params["af_revenue"] = revenue
            // A name of "Purchase" in any letter case is sent as af_purchase with a failure
            // listener. Any other name is sent under its own name with no listener, so its
            // failures are not logged or escalated here.
            if ("Purchase".equals(name, ignoreCase = true)) {
                AppsFlyerLib.getInstance().logEvent(
                    context,
                    "af_purchase",
                    params,
                    object : AppsFlyerRequestListener {
                        override fun onSuccess() {
                            LLog.reportTraceDebugLog(TAG, "$name, Event report successful")
                        }

                        override fun onError(i: Int, message: String) {
                            LLog.w(
                                TAG,
                                "af reportWithRevenue $name, Event failed to be sent. Error code: $i, Error description: $message"
                            )
                            if (errorPurchaseNotified.compareAndSet(false, true)) {
                                LLog.reportException(
                                    TAG,
                                    "Report",
                                    "af reportWithRevenue $name, Event failed to be sent. Error code: $i, Error description: $message"
                                )
                            }
                        }
                    })
            } else {
                AppsFlyerLib.getInstance().logEvent(context, name, params)
            }
        } catch (e: Exception) {
            LLog.w(TAG, "af reportWithRevenue is exception.", e)
        }
    }

    /**
     * Sends an "activation" event with the user's appUid as event_value1. It goes through report,
     * so it is still dropped when there is no application or dev key. The closed check here only
     * skips building the parameters.
     */
    override fun reportRegister(user: AdUserInfo) {
        LLog.d(TAG, "af reportRegister: ")
        if (mAdContext != null && mAdContext?.isReporterClosed(reportType)!!) {
            LLog.d(TAG, "af reportRegister report closed.")
            return
        }
        try {
            val params: MutableMap<String, String> = HashMap()
            params["event_value1"] = user.appUid.toString()
            // For example, a user with appUid 1001 produces the event activation with event_value1
            // set to "1001".
            report("activation", null, params)
        } catch (e: Exception) {
            LLog.re(TAG, "reportRegister exception", e)
        }
    }
}
