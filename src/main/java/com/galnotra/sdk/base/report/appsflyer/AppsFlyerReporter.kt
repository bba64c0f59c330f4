/*
 * Connects the SDK's reporting strategy to the AppsFlyer library: it configures and initialises
 * the library, starts tracking against the game activity, and forwards events, revenue and
 * registrations. initBeforeAgreement stores the contexts and runs initAF, which registers
 * conversionListener. start later runs startAF, which fills custom data and consent before calling
 * the library's start. The listener broadcasts conversion data and, when afDeeplinkEnabled is set,
 * turns attribution results into a launch deep link on mReportContext. Every reporting path
 * requires a non-blank devKey and a context, and stops early when mReportContext reports this
 * reporter type as closed.
 */
package com.galnotra.sdk.base.report.appsflyer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.JsonConverter
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.common.constant.AttributionSource
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One instance per reportType. The closed checks all pass reportType to mReportContext.
 */
class AppsFlyerReporter(reportType: String) : BaseReportStrategy(reportType) {
    private var mSDKContext: SDKContext? = null
    private var mReportContext: ReportContext? = null
    private val TAG = "AppsFlyerReporter"
    /**
     * Filled by initAdditionalData and handed as a whole to setAdditionalData in initData, so its
     * contents are fixed at the moment startAF runs.
     */
    private val customDataMap = ConcurrentHashMap<String, Any>()
    /**
     * Together with errorPurchaseNotified, compareAndSet lets only the first failed send per
     * instance escalate to reportException. Later failures are only logged as warnings.
     */
    private val errorEventNotified = AtomicBoolean(false)
    private val errorPurchaseNotified = AtomicBoolean(false)
    /**
     * Read once when the instance is built, with "" as the default. Every entry point tests
     * isNullOrBlank, so a missing key turns init, start and reporting into logged no-ops.
     */
    private val devKey = AndroidResConfig.getConfigValue(
        SDKConfig.context,
        "lilith_sdk_appsflyer_dev_key", ""
    )
    /**
     * Set only in the success callback of the library's start, so it stays null until that
     * succeeds.
     */
    private var appsFlyerUID: String? = null
    @Volatile
    private var afDeeplinkEnabled = false

    /**
     * AppsFlyer Conversion Data 监听器
     */
    private val conversionListener = object : AppsFlyerConversionListener {
        // The broadcast happens whatever the flag says. A deep link is notified only when the flag
        // is set, af_status is "Non-organic" and is_first_launch is a Boolean true. For example,
        // {af_status="Non-organic", is_first_launch=true, link=...} is forwarded, while a string
        // "true" casts to null and is treated as not first launch.
        override fun onConversionDataSuccess(conversionData: Map<String, Any>?) {
            if (conversionData != null) {
                LLog.d(TAG, "onConversionDataSuccess: fields=${conversionData.size}, keys=${conversionData.keys}")

                // 广播第三方归因数据 (通过 Observables)
                broadcastConversionData(conversionData)

                if (afDeeplinkEnabled) {
                    val afStatus = conversionData["af_status"] as? String
                    val isFirstLaunch = conversionData["is_first_launch"] as? Boolean

                    if (afStatus == "Non-organic") {
                        if (isFirstLaunch == true) {
                            // Null values become "" and the others become toString(), matching the
                            // Map<String, String> that tryNotifyOneLinkAttributes expects.
                            val attributionData = conversionData.mapValues { it.value?.toString() ?: "" }
                            tryNotifyOneLinkAttributes(attributionData, null)
                        } else {
                            LLog.d(TAG, "Conversion: Not First Launch")
                        }
                    } else {
                        LLog.d(TAG, "Conversion: This is an organic install.")
                    }
                }
            }
        }

        // Failures pass null data with the message, so ReportContext still receives an outcome
        // with no Uri, provided the flag is set.
        override fun onConversionDataFail(errorMessage: String?) {
            LLog.d(TAG, "error getting conversion data: $errorMessage")
            LLog.reportThirdErrorLog("appsflyer", "-999", errorMessage)
            tryNotifyOneLinkAttributes(null, errorMessage)
        }

        // A null map is dropped silently. Null values inside the map become "" before forwarding.
        override fun onAppOpenAttribution(attributionData: Map<String, String>?) {
            if (attributionData == null) return
            if (afDeeplinkEnabled) {
                LLog.d(TAG, "onAppOpenAttribution: fields=${attributionData.size}, keys=${attributionData.keys}")
                tryNotifyOneLinkAttributes(attributionData.mapValues { it.value ?: "" }, null)
            }
        }

        override fun onAttributionFailure(errorMessage: String?) {
            LLog.d(TAG, "error onAttributionFailure : $errorMessage")
            LLog.reportThirdErrorLog("appsflyer", "-998", errorMessage)
            tryNotifyOneLinkAttributes(null, errorMessage)
        }
    }

    /**
     * 广播第三方归因数据
     */
    private fun broadcastConversionData(conversionData: Map<String, Any>) {
        try {
            val jsonData = JsonConverter.toJson(conversionData)
            LLog.d(TAG, "broadcastConversionData: source=appsflyer, fields=${conversionData.size}")
            Observables.getPublic().notifyCmd(64, AttributionSource.APPSFLYER, jsonData)
        } catch (e: Throwable) {
            LLog.e(TAG, "broadcastConversionData error", e)
        }
    }

    /**
     * 解析第三方（AF）的 OneLink 数据，并将 Uri 和 attribution 数据通知给 ReportContext
     */
    private fun tryNotifyOneLinkAttributes(attributionData: Map<String, String>?, errorMessage: String?) {
        if (afDeeplinkEnabled) {
            LLog.d(TAG, "========= tryNotifyOneLinkAttributes =========")
            try {
                // 取出 link
                var deepLink = attributionData?.get("link")
                LLog.d(TAG, "tryNotifyOneLinkAttributes: link = $deepLink, errorMessage = $errorMessage")
                val uri: Uri? = if (deepLink.isNullOrBlank()) null else Uri.parse(deepLink)
                mReportContext?.setLaunchDeepLink(0, uri, attributionData, errorMessage)
            } catch (e: Exception) {
                LLog.e(TAG, "tryNotifyOneLinkAttributes", e)
                mReportContext?.setLaunchDeepLink(0, null, null, e.message)
            }
        }
    }

    /**
     * This must run before start, since start, report and the listener read mReportContext from
     * here. Before this call the closed checks compare null == true, which is false, so reporting
     * is not treated as closed.
     */
    override fun initBeforeAgreement(sdkContext: SDKContext, reportContext: ReportContext) {
        mSDKContext = sdkContext
        mReportContext = reportContext
        initAF()
    }

    /**
     * Only intents carrying data are handed to the library. Replacing activity.intent makes later
     * getIntent calls see the new link instead of the launch intent.
     */
    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        if (newIntent.data != null) {
            AppsFlyerLib.getInstance().performOnDeepLinking(newIntent, activity)
            activity.intent = newIntent
        }
    }

    /**
     * The closed check uses the stored mReportContext rather than the reportContext parameter.
     */
    override fun start(sdkContext: SDKContext, reportContext: ReportContext) {
        LLog.d(TAG, "start")
        if (mReportContext?.isReporterClosed(reportType) == true) {
            LLog.d(TAG, "AF report closed.")
            return
        }
        startAF()
    }

    /**
     * The library settings are applied before init in this method. A null context or blank key
     * skips init entirely and leaves afDeeplinkEnabled false.
     */
    private fun initAF() {
        LLog.d(TAG, "initAF: start")
        val application = SDKConfig.context
        if (application == null) {
            LLog.w(TAG, "initAF: context is null")
            return
        }
        if (devKey.isNullOrBlank().not()) {
            AppsFlyerLib.getInstance().setCollectIMEI(false)
            AppsFlyerLib.getInstance().setCollectAndroidID(false)
            AppsFlyerLib.getInstance().setDisableNetworkData(true)
            // Non-foreign builds redirect the library's host to the configured domain.
            if (SDKConfig.isForeign.not()) {
                LLog.d(TAG, "domestic report to appsflyer-cn.com")
                AppsFlyerLib.getInstance().setHost("", "appsflyer-cn.com")
            }
            AppsFlyerLib.getInstance().setDebugLog(SDKConfig.isDebug)

            val deferredDeeplinkType = AndroidResConfig.getConfigValue(
                SDKConfig.context,
                "lilith_sdk_deferred_deeplink_type", ""
            )
            // An unset value ("") or "af" enables AF deep linking. Any other configured value
            // disables every OneLink notification path in the listener.
            afDeeplinkEnabled = deferredDeeplinkType == "af" || deferredDeeplinkType == ""
            LLog.d(TAG, "initAF: afDeeplinkEnabled=$afDeeplinkEnabled")

            AppsFlyerLib.getInstance().init(devKey, conversionListener, application)
        } else {
            LLog.d(TAG,"initAF: dev_key is null")
        }
    }

    /**
     * Tracking starts against the game activity from SDKUIState rather than the application
     * context. A missing activity is reported as an exception and start is abandoned.
     */
    private fun startAF(){
        LLog.d(TAG, "=========startAF=========")

        // 直接从 SDKUIState 获取游戏 Activity
        val gameActivity = SDKUIState.getInstance().gameActivity
        if (gameActivity == null) {
            LLog.reportException(TAG, "Report", "activity is null.")
            return
        }
        LLog.d(TAG, "startAF: gameActivity=${gameActivity.javaClass.name}@${System.identityHashCode(gameActivity)}" +
                " taskId=${gameActivity.taskId} isFinishing=${gameActivity.isFinishing}")

        val application = SDKConfig.context
        if (application == null) {
            LLog.e(TAG, "context is null")
            return
        }

        if (devKey.isNullOrBlank().not()) {
            // initData and setupDMAConsent run before start, so custom data and consent are
            // already set on the library instance when it starts.
            initData()
            setupDMAConsent()
            // 传入游戏 Activity 作为 context
            AppsFlyerLib.getInstance().start(gameActivity, devKey, object : AppsFlyerRequestListener {
                // The UID is read from the library only after a successful start and is then
                // forwarded through ReportUtil.
                override fun onSuccess() {
                    appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(application)
                    LLog.d(TAG, "af start success. ad_id = $appsFlyerUID")
                    ReportUtil.reportExtraAfId(application,appsFlyerUID)
                }

                override fun onError(errorCode: Int, message: String) {
                    LLog.e(TAG, "af start error: $errorCode, msg = $message")
                }

            })
        } else {
            LLog.e(TAG, "AppsFlyerReporter dev_key is null")
        }
    }

    /**
     * The OAID is applied in the getOaId callback, whenever that delivers it; nothing here ties it
     * to the start call. initAdditionalData must finish filling customDataMap before
     * setAdditionalData hands it over.
     */
    private fun initData() {
        if (SDKConfig.isForeign.not()) {
            ReportUtil.getOaId(SDKConfig.context) { oaId ->
                LLog.d(TAG, "af set oaid = $oaId")
                AppsFlyerLib.getInstance().setOaidData(oaId)
            }
        }
        initAdditionalData()

        AppsFlyerLib.getInstance().setDebugLog(SDKConfig.isDebug)
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(SDKConfig.context)) // 设置androidId
        AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getDeviceId(SDKConfig.context)) // 设置imei
        try {
            LLog.d(TAG,"initData: set custom data")
            AppsFlyerLib.getInstance().setAdditionalData(customDataMap)
        } catch (e: Exception) {
            LLog.d(TAG,"onCreate: setAdditional fail $e")
        }
    }

    /**
     * Called from startAF before start, so the consent object is set before the library sends
     * anything.
     */
    private fun setupDMAConsent() {
        val isEEA = SDKConfig.isEEA
        LLog.d(TAG, "[setupDMAConsent] isEEA=$isEEA")
        val consentData = if (isEEA) {
            // EEA 用户：ad_user_data=true, ad_personalization=true
            AppsFlyerConsent.forGDPRUser(true, true)
        } else {
            // 非 EEA 用户：正常上报
            AppsFlyerConsent.forNonGDPRUser()
        }
        AppsFlyerLib.getInstance().setConsentData(consentData)
    }

    /**
     * The outer try guards the whole fill. The inner try isolates the DAP info and MAC address, so
     * a failure there still lets channel info, the Facebook attribution, the Firebase ID and the
     * preset data go in.
     */
    private fun initAdditionalData() {
        try {
            customDataMap["server_pkg_name"] = DeviceUtils.getCbtPackageName()
            customDataMap["sdk_debug_mode"] = if (SDKConfig.isDebug) "dev" else "product"
            val ip = ReportUtil.ipV6.value
            if (!ip.isNullOrBlank()) {
                customDataMap["dap_ipv6"] = ip
            }
            val dapInfo = ChannelUtil.getDapInfo(SDKConfig.context)
            try {
                // Only the three listed keys are copied, and only when the map is non-empty and
                // the key is present.
                dapInfo?.takeIf { it.isNotEmpty() }?.let { map ->
                    map["aos_channel"]?.let { customDataMap["aos_channel"] = it }
                    map["aos_adid"]?.let { customDataMap["aos_adid"] = it }
                    map["game_id"]?.let    { customDataMap["game_id"] = it }
                }
                customDataMap["mac_address"] = DeviceUtils.getMacAddress(SDKConfig.context).orEmpty()
            } catch (ex: Exception) {
                LLog.e(TAG, "af initAdditionalData error!", ex)
            }
            ChannelUtil.getDAPChannelInfo(SDKConfig.context)?.takeIf { it.isNotBlank() }?.let { channelInfo ->
                customDataMap["channel_info"] = channelInfo
            }
            // facebook_attribution信息
            if (SDKConfig.isForeign) {
                ReportUtil.getFacebookAttributionInfo(SDKConfig.context)?.takeIf { it.isNotBlank() }?.let { attr ->
                    customDataMap["meta_install_referrer"] = attr
                }
            }
            putFirebaseId(customDataMap)
            // 通用字段
            val dapMap = PresetDataManager.getPresetData(LLHLogPresetDataType.DAP)
            // putAll runs last, so preset DAP entries overwrite any same-named keys set above. For
            // example, a preset "game_id" replaces the one taken from dapInfo.
            customDataMap.putAll(dapMap)
        } catch (e: Exception) {
            LLog.e(TAG, "af initAdditionalData error!", e)
        }
    }

    /**
     * Only foreign builds add app_instance_id. Exceptions are logged and leave the map without
     * that key.
     */
    private fun putFirebaseId(concurrentHashMap: ConcurrentHashMap<String, Any>) {
        LLog.d(TAG, "putFirebaseId: start")
        if (SDKConfig.isForeign) {
            try {
                var firebaseId = ReportUtil.getFirebaseIdFromSp(SDKConfig.context)
                LLog.d(TAG, "putFirebaseId: $firebaseId")
                concurrentHashMap.set("app_instance_id", firebaseId) // Firebase ID
            } catch (e: Exception) {
                LLog.re(TAG, "putFirebaseId exception", e)
            }
        }
    }

    /**
     * The checks run in order: context, devKey, non-empty name, name length below 45 (so at most
     * 44 characters), then the closed check.
     */
    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "af report name $name")

        val context = SDKConfig.context
        if (context == null) {
            LLog.d(TAG, "af report context is null")
            return
        }
        if (devKey.isNullOrBlank().not()) {
            if (!TextUtils.isEmpty(name)) {
                if (name.length < 45) {
                    if (mReportContext?.isReporterClosed(reportType) == true) {
                        LLog.d(TAG, "af report closed. ignore report $name")
                        return
                    }
                    try {
                        val params: MutableMap<String, Any> = HashMap()
                        // Entries with an empty key or empty value are dropped. For example,
                        // {"a"="1", "b"=""} is sent as {"a"="1"}.
                        if (parameters != null && parameters.isNotEmpty()) {
                            for (key in parameters.keys) {
                                val value = parameters[key]
                                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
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

                                override fun onError(error: Int, msg: String) {
                                    LLog.w(
                                        TAG,
                                        "af report $name, Event failed to be sent. Error code: $error" + ", Error description: $msg"
                                    )
                                    // Only the first failure per instance escalates. Later
                                    // failures only produce the warning above.
                                    if (errorEventNotified.compareAndSet(false, true)) {
                                        LLog.reportException(
                                            TAG,
                                            "Report",
                                            "af report $name, Event failed to be sent. Error code: $error" + ", Error description: $msg"
                                        )
                                    }
                                }
                            })
                    } catch (e: Exception) {
                        LLog.w(TAG, "af report is exception:$e")
                    }
                } else {
                    LLog.re(TAG, "af report event name is over long")
                }
            } else {
                LLog.d(TAG, "af report event name is null")
            }
        } else {
            LLog.d(TAG, "af report dev_key is null")
        }
    }

    /**
     * Unlike report, there is no name-length check here, and the closed check comes after the
     * context and devKey checks.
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
            val context = SDKConfig.context
            if (context == null) {
                LLog.d(TAG, "af reportWithRevenue context is null")
                return
            }
            if (devKey.isNullOrBlank().not()) {
                if (mReportContext?.isReporterClosed(reportType) == true) {
                    LLog.d(TAG, "af reportWithRevenue report closed. ignore report $name")
                    return
                }
                // LinkedHashMap keeps the insertion order. af_currency and af_revenue are written
                // after the copy, so they override same-named caller parameters.
                val params: MutableMap<String, Any> = LinkedHashMap()
                if (parameters != null && parameters.isNotEmpty()) {
                    for (key in parameters.keys) {
                        val value = parameters[key]
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            params[key] = parameters[key]!!
                        }
                    }
                }
                params["af_currency"] = currency
                params["af_revenue"] = revenue
                // "Purchase" in any case is logged as af_purchase with a result listener. Other
                // names are logged under their own name with no listener, so their failures are
                // not logged here.
                if (name.equals("Purchase", ignoreCase = true)) {
                    AppsFlyerLib.getInstance().logEvent(
                        context,
                        "af_purchase",
                        params,
                        object : AppsFlyerRequestListener {
                            override fun onSuccess() {
                                LLog.reportTraceDebugLog(TAG, "$name, Event report successful")
                            }

                            override fun onError(error: Int, msg: String) {
                                LLog.w(
                                    TAG,
                                    "af reportWithRevenue $name, Event failed to be sent. Error code: $error" + ", Error description: $msg"
                                )
                                if (errorPurchaseNotified.compareAndSet(false, true)) {
                                    LLog.reportException(
                                        TAG,
                                        "Report",
                                        "af reportWithRevenue " + name + ", Event failed to be sent. Error code: " + error
                                                + ", Error description: " + msg
                                    )
                                }
                            }
                        })
                } else {
                    AppsFlyerLib.getInstance().logEvent(context, name, params)
                }
            } else {
                LLog.d(TAG, "af report dev_key is null")
            }
        } catch (e: Exception) {
            LLog.w(TAG, "af reportWithRevenue is exception.", e)
        }
    }

    /**
     * Sends the user's appUid as event_value1 of an "activation" event through report, which
     * repeats the closed check and applies its own devKey and name rules.
     */
    override fun reportRegister(user: User) {
        LLog.d(TAG, "af reportRegister: ")
        if (mReportContext?.isReporterClosed(reportType) == true) {
            LLog.d(TAG, "af reportRegister report closed.")
            return
        }
        try {
            val params = HashMap<String, String>()
            params["event_value1"] = user.appUid.toString()
            report("activation", null, params)
        } catch (e: Exception) {
            LLog.re(TAG, "reportRegister exception", e)
        }
    }
}
