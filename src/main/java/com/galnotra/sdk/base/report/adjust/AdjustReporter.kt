/*
 * Sends the SDK's analytics to the Adjust attribution library and passes deep links and
 * attribution results back to the rest of the SDK. The reporter first receives a ReportContext,
 * and start then configures and launches Adjust. Before the SDK starts, start registers global
 * callback parameters and consent, then reads device ids and begins polling for the Adjust device
 * id. Activity callbacks forward launch URIs to Adjust, and report calls build events that
 * wrapEvent enriches with the ids gathered during start. Attribution is fetched once, serialized
 * to JSON and broadcast through the public observable.
 */
package com.galnotra.sdk.base.report.adjust

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.common.constant.AttributionSource
import com.galnotra.sdk.common.log.LLHDebug
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdjustReporter(reportType: String) : BaseReportStrategy(reportType) {
    /**
     * Set before the user agreement; deep link results from the deferred listener and the activity
     * callbacks are pushed into it, and nothing is pushed while it is null.
     */
    private var mReportContext: ReportContext? = null
    /**
     * Adjust token for the "activation" event; stays null until start reaches initOtherParams, so
     * reportRegister sends nothing if start returned early or threw first.
     */
    private var mRegisterToken: String? = null
    /**
     * Starts as an empty string, so wrapEvent skips the oaid parameter until the asynchronous OAID
     * callback stores a value.
     */
    private var msaOaid: String? = ""
    private var mFirebaseId: String? = null
    private var application: Context? = null
    private var mAndroidId: String? = null
    private var mMacAdds: String? = null
    private var dapChannelInfo: String? = ""
    /**
     * Read once at construction, with an empty string when the config value is absent; only the
     * value "adjust" turns on the deferred listener and direct deep link handling in the activity
     * callbacks.
     */
    val deeplinkType: String = AndroidResConfig.getConfigValue(
        SDKConfig.context,
        "lilith_sdk_deferred_deeplink_type",
        ""
    ) ?: ""

    @Volatile
    private var mAdId: String? = null

    companion object {
        val TAG = "AdjustReporter"
    }

    override fun initBeforeAgreement(sdkContext: SDKContext, reportContext: ReportContext) {
        mReportContext = reportContext
    }

    /**
     * Steps run in a fixed order: config first, then global parameters and DMA consent, then
     * initSdk, then values that are read after the SDK is running. Any exception stops the
     * remaining steps, so later ids and the register token may stay unset.
     */
    override fun start(sdkContext: SDKContext, reportContext: ReportContext) {
        LLog.d(TAG, "start")
        this.application = SDKConfig.context
        if (this.application == null) {
            LLog.d(TAG, "application is null")
            return
        }

        val appToken = SDKConfig.configParams.adjustAppToken
        if (TextUtils.isEmpty(appToken)) {
            LLog.d(TAG, "appToken is null")
            return
        }
        try {
            val config = initConfig(appToken)
            addGlobalCallbackParameter(reportContext)
            setupDMAConsent()
            Adjust.initSdk(config)
            initOtherParams()
            handleAdid(sdkContext)
            fetchAndBroadcastAttribution()
        } catch (e: Exception) {
            LLog.reportException(TAG, "Report", "Adjust Start Exception", e)
            return
        }
    }

    /**
     * Builds a production-environment config with the Facebook app id, one-time device id reading,
     * cost data in attribution, and verbose logs only in debug mode.
     */
    private fun initConfig(appToken: String): AdjustConfig {
        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(this.application, appToken, environment)
        LLog.d(TAG, "setFbAppId = ${SDKConfig.configParams.facebookAppId}")
        handleDeferredDeepLink(config)
        config.setFbAppId(SDKConfig.configParams.facebookAppId)
        config.enableDeviceIdsReadingOnce()
        config.enableCostDataInAttribution()
        config.setLogLevel(if (LLHDebug.debugMode) LogLevel.VERBOSE else LogLevel.ERROR)
        // Endpoint choice has three cases: foreign builds with the India flag get the two-domain
        // list, foreign builds without it keep the library default, and domestic builds use the cn
        // domain.
        if (SDKConfig.isForeign) {
            if (SDKConfig.configParams.isAdjustIndiaReport) {
                config.setUrlStrategy(listOf("adjust.net.in", "adjust.com"), true, false)
            }
        } else {
            config.setUrlStrategy(listOf("adjust.cn"), true, false)
        }
        return config
    }

    /**
     * The listener converts the deferred URI's query into an ordered map and hands it to the
     * report context. It returns true so Adjust opens the link itself.
     */
    private fun handleDeferredDeepLink(config: AdjustConfig) {
        if (deeplinkType != "adjust") {
            return
        }
        LLog.d(TAG, "init deferred deeplink listener")
        config.setOnDeferredDeeplinkResponseListener { uri: Uri? ->
            LLog.d(TAG, "received deferred deeplink = $uri")
            val deeplinkParamMap: MutableMap<String, String> = LinkedHashMap()
            try {
                // A null URI leaves the map empty, but setLaunchDeepLink is still called with that
                // null URI.
                uri?.queryParameterNames?.forEach { key ->
                    val value = uri.getQueryParameter(key) ?: ""
                    deeplinkParamMap[key] = value
                }
            } catch (e: Exception) {
                LLog.w(TAG, "resolve uri to map exception. $e")
            }
            mReportContext?.setLaunchDeepLink(1, uri, deeplinkParamMap, "")
            true // Launch directly based on deeplink.
        }
    }

    /**
     * The eea option follows SDKConfig.isEEA as "1" or "0", while ad personalization and ad user
     * data are always sent as "1".
     */
    private fun setupDMAConsent() {
        val isEEA = SDKConfig.isEEA
        LLog.d(TAG, "[setupDMAConsent] isEEA=$isEEA")

        val thirdPartySharing = AdjustThirdPartySharing(null)
        thirdPartySharing.addGranularOption("google_dma", "eea", if (isEEA) "1" else "0")
        thirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1")
        thirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1")
        Adjust.trackThirdPartySharing(thirdPartySharing)
    }

    private fun initOtherParams() {
        mRegisterToken = getAdjustEventToken("activation")
        mAndroidId = DeviceUtils.getAndroidId(this.application)
        mMacAdds = DeviceUtils.getMacAddress(this.application)
    }

    /**
     * Foreign builds attach Firebase and Meta referrer data. Domestic builds attach IPv6, OAID,
     * Harmony flag and channel info. Both attach the package name, DAP values, debug mode and
     * preset DAP data to every later event.
     */
    private fun addGlobalCallbackParameter(reportContext: ReportContext) {
        // Add Firebase ID.
        if (SDKConfig.isForeign) {
            addFirebaseId()
            // Add Facebook attribution information.
            val fbAttInfo = ReportUtil.getFacebookAttributionInfo(
                    SDKConfig.context
                )
            if (fbAttInfo.isNotBlank()) {
                Adjust.addGlobalCallbackParameter("meta_install_referrer", fbAttInfo)
            }
        } else {
            val dapIpv6 = ReportUtil.ipV6.value
            if (!dapIpv6.isNullOrBlank()) {
                Adjust.addGlobalCallbackParameter("dap_ipv6", dapIpv6)
            }
            addOaId()
            Adjust.addGlobalCallbackParameter(
                "is_harmony",
                if (DeviceUtils.isHarmonyOS()) "1" else "0"
            )
            dapChannelInfo = ChannelUtil.getDAPChannelInfo(application)
            if (!TextUtils.isEmpty(dapChannelInfo)) {
                Adjust.addGlobalCallbackParameter("channel_info", dapChannelInfo)
            }
        }

        Adjust.addGlobalCallbackParameter("server_pkg_name", DeviceUtils.getCbtPackageName())

        // Process crucial information for DAP callback parameters.
        val dap = ChannelUtil.getDapInfo(this.application)
        if (dap != null) {
            // Values from the DAP map may be missing; the try block keeps a failure here from
            // skipping the debug-mode and preset parameters below.
            try {
                Adjust.addGlobalCallbackParameter("aos_channel", dap["aos_channel"])
                Adjust.addGlobalCallbackParameter("aos_adid", dap["aos_adid"])
                Adjust.addGlobalCallbackParameter("game_id", dap["game_id"])
            } catch (e: Exception) {
                LLog.w(TAG, "addGlobalCallbackParameter error", e)
            }
        }

        if (SDKConfig.isDebug) {
            Adjust.addGlobalCallbackParameter("sdk_debug_mode", "dev")
        } else {
            Adjust.addGlobalCallbackParameter("sdk_debug_mode", "product")
        }

        // Crucial global callback parameters for DAP.
        val dapPresetData = PresetDataManager.getPresetData(LLHLogPresetDataType.DAP)
        dapPresetData.keys.forEach { key ->
            Adjust.addGlobalCallbackParameter(key, dapPresetData[key])
        }
    }

    /**
     * The id arrives through a callback, so events tracked before it fires carry no
     * app_instance_id from wrapEvent.
     */
    private fun addFirebaseId() {
        ReportUtil.getFirebaseId(this.application) { firebaseId: String ->
            mFirebaseId = firebaseId
            Adjust.addGlobalCallbackParameter("app_instance_id", firebaseId)
        }
    }

    private fun addOaId() {
        ReportUtil.getOaId(this.application) { oaid ->
            msaOaid = oaid
            Adjust.addGlobalCallbackParameter("oaid", oaid)
        }
    }

    /**
     * Each pass requests the adid and waits five seconds. The loop ends only after a callback has
     * stored a non-null id, and that id is also reported through ReportUtil. start ignores the
     * returned Job.
     */
    private fun handleAdid(sdkContext: SDKContext): Job {
        return sdkContext.lifecycle.lifecycleScope.launch {
            while (mAdId == null) {
                try {
                    LLog.d(TAG, "tryToGetAdid")
                    Adjust.getAdid { adid ->
                        LLog.d(TAG, "getAdid: $adid")
                        mAdId = adid
                        ReportUtil.reportExtraAdId(application, adid)
                    }
                    delay(5000)
                } catch (e: Exception) {
                    LLog.e(TAG, "handleAdid error", e)
                }
            }
        }
    }

    /**
     * Takes the second element of the pair resolved from the config params for this event name and
     * report type.
     */
    private fun getAdjustEventToken(event: String): String {
        return ReportUtil.getRealName(SDKConfig.configParams, event, this.reportType).second
    }

    /**
     * When deeplinkType is "adjust", the SDK's own launch deep link is set from the URI first.
     * Adjust still receives the link for attribution whatever the type is.
     */
    override fun onGameActivityCreate(activity: Activity) {
        val launchIntent = activity.intent
        if (launchIntent != null) {
            val activityLaunchUri = launchIntent.data
            if (activityLaunchUri != null) {
                // Pass the response to Adjust to determine if the URI is a valid deep link for deep link attribution.
                val adjustDeeplink = AdjustDeeplink(activityLaunchUri)
                // Launch deeplink based on adjust.
                if (deeplinkType == "adjust") {
                    LLog.d(TAG, "onGameActivityCreate uri = $activityLaunchUri")
                    handleDeepLinkUri(activityLaunchUri)
                }
                Adjust.processDeeplink(adjustDeeplink, SDKConfig.context)
            }
        }
    }

    /**
     * Applies the same steps as onGameActivityCreate to a URI delivered to an already running
     * activity.
     */
    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        // Pass the response to Adjust to determine if the URI is a valid deep link for deep link attribution.
        val activityLaunchUri = newIntent.data
        if (activityLaunchUri != null) {
            val adjustDeeplink = AdjustDeeplink(activityLaunchUri)
            // Launch deeplink based on adjust.
            if (deeplinkType == "adjust") {
                LLog.d(TAG, "onGameActivityNewIntent uri = $activityLaunchUri")
                handleDeepLinkUri(activityLaunchUri)
            }
            Adjust.processDeeplink(adjustDeeplink, SDKConfig.context)
        }
    }

    /**
     * Skips the event when the name or token is empty. For example, name "Login" with parameters
     * {k=v, e=""} yields callback parameters new_event_name=Login and k=v, plus the wrapEvent ids.
     * The "e" entry is dropped because its value is empty.
     */
    override fun report(name: String, token: String?, parameters: Map<String, String>?) {
        LLog.d(TAG, "adjust report name = $name")
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(token)) {
            return
        }
        val adjustEvent = AdjustEvent(token)
        adjustEvent.addCallbackParameter("new_event_name", name)
        if (parameters != null && !parameters.isEmpty()) {
            for (key in parameters.keys) {
                val value = parameters[key]
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    adjustEvent.addCallbackParameter(key, value)
                }
            }
        }
        wrapEvent(adjustEvent)
        Adjust.trackEvent(adjustEvent)
    }

    /**
     * Uses the same parameter filtering as report, then attaches the revenue amount and currency
     * before the event is enriched and tracked.
     */
    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String>?
    ) {
        LLog.d(TAG, "reportWithRevenue: name = $name, currency = $currency, revenue = $revenue")
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(token)) {
            return
        }
        val adjustEvent = AdjustEvent(token)
        adjustEvent.addCallbackParameter("new_event_name", name)
        if (parameters != null && !parameters.isEmpty()) {
            for (key in parameters.keys) {
                val values = parameters[key]
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(values)) {
                    adjustEvent.addCallbackParameter(key, values)
                }
            }
        }
        adjustEvent.setRevenue(revenue, currency)
        wrapEvent(adjustEvent)
        Adjust.trackEvent(adjustEvent)
    }

    override fun reportRegister(user: User) {
        LLog.d(TAG, "registerToken = $mRegisterToken")
        try {
            // A token that resolved to an empty string passes this check, but report then returns
            // without tracking.
            if (mRegisterToken != null) {
                val parameters = HashMap<String, String>()
                // The user's app uid travels as event_value1 on the "NewReg" event.
                parameters["event_value1"] = user.appUid.toString()
                report("NewReg", mRegisterToken, parameters)
            }
        } catch (e: java.lang.Exception) {
            LLog.re(TAG, "reportRegister exception", e)
        }
    }

    /**
     * Copies the ids captured during start onto the single event, repeating some global parameters
     * per event. android_id and mac_address are added on every path, even when still null.
     */
    private fun wrapEvent(adjustEvent: AdjustEvent?) {
        if (adjustEvent == null) {
            return
        }
        if (SDKConfig.isForeign) {
            // Add Firebase ID.
            if (!TextUtils.isEmpty(mFirebaseId)) {
                adjustEvent.addCallbackParameter("app_instance_id", mFirebaseId)
            }
        } else {
            if (!TextUtils.isEmpty(msaOaid)) {
                adjustEvent.addCallbackParameter("oaid", msaOaid)
            }
            LLog.d(TAG, "==msa_oaid==" + msaOaid)

            val dapIpv6 = ReportUtil.ipV6.value
            if (!dapIpv6.isNullOrBlank()) {
                adjustEvent.addCallbackParameter("dap_ipv6", dapIpv6)
            }
            if (!TextUtils.isEmpty(dapChannelInfo)) {
                adjustEvent.addCallbackParameter("channel_info", dapChannelInfo)
            }
        }
        adjustEvent.addCallbackParameter("android_id", mAndroidId)
        adjustEvent.addCallbackParameter("mac_address", mMacAdds)
    }

    /**
     * Resolve deep link.
     */
    private fun handleDeepLinkUri(deeplink: Uri?) {
        val deeplinkParamMap: MutableMap<String, String> = LinkedHashMap()
        try {
            deeplink?.queryParameterNames?.forEach { key ->
                val value = deeplink.getQueryParameter(key) ?: ""
                deeplinkParamMap[key] = value
            }
        } catch (e: Exception) {
            LLog.w(TAG, "onLastDeeplinkRead resolve uri to map exception. $e")
        }
        mReportContext?.setLaunchDeepLink(1, deeplink, deeplinkParamMap, "")
    }

    // ==================== Attribution Data ====================

    private fun fetchAndBroadcastAttribution() {
        // Requested once after initSdk; the callback result is serialized, and the serialized
        // value is broadcast even when it is null.
        Adjust.getAttribution { attribution ->
            LLog.d(TAG, "getAttribution callback: $attribution")
            broadcastAttribution(serializeAttributionToJson(attribution))
        }
    }

    /**
     * Returns null for a null attribution or a serialization error. The naming policy turns a
     * field such as trackerToken into tracker_token.
     */
    private fun serializeAttributionToJson(attribution: AdjustAttribution?): String? {
        if (attribution == null) return null
        return try {
            val sanitized = sanitizeAttribution(attribution)
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
            gson.toJson(sanitized)
        } catch (e: Exception) {
            LLog.e(TAG, "serializeAttributionToJson error", e)
            null
        }
    }

    /**
     * Sanitize fields that Gson cannot serialize correctly.
     *
     * A NaN or infinite cost amount is replaced with 0.
     */
    private fun sanitizeAttribution(attribution: AdjustAttribution): AdjustAttribution {
        // Changes the passed attribution in place and returns that same object instead of a copy.
        val cost = attribution.costAmount
        if (cost.isNaN() || cost.isInfinite()) {
            attribution.costAmount = 0.0
        }
        return attribution
    }

    private fun broadcastAttribution(attributionJson: String?) {
        // The JSON is posted under the Adjust attribution source so listeners on the public
        // observable can tell which provider produced it.
        LLog.d(TAG, "broadcastAttribution: $attributionJson")
        Observables.getPublic().notifyCmd(
            64, AttributionSource.ADJUST, attributionJson
        )
    }
}
