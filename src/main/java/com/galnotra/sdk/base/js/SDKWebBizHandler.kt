/*
 * Implements the web bridge's business callbacks for pages shown in a FullScreenWebActivity. H5
 * requests to open views, scan codes, notify purchases, send game commands, report logs and query
 * info are routed to the SDK singleton, the mini-program manager, the log reporters and the
 * config. Most UI actions act on the weakly held hosting activity, so they quietly do nothing once
 * it is gone. getBizInfo dispatches on a function name to private builders that return maps for
 * the page, and getCommonInfo hands out request parameters only when the page's host passes
 * checkUrlValid.
 */
package com.galnotra.sdk.base.js

import android.content.pm.ActivityInfo
import android.os.Build
import androidx.activity.ComponentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.R
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import sh.lilith.lilithpsp.utils.NotchUtils
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.gamekit.miniprogram.MiniProgramManager
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import com.galnotra.sdk.report.LLHReport
import com.galnotra.sdk.webkit.LLWebBizHandler
import com.galnotra.sdk.webkit.LLWebMiniProConfig
import com.galnotra.sdk.webkit.LLWebUIConfig
import java.lang.ref.WeakReference
import java.net.URL
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/*
* 桥的업务实现，h5接口用来实现自己的业务逻辑
* */
open class SDKWebBizHandler(activity: FullScreenWebActivity) : LLWebBizHandler {

    private val TAG = "SDKWebBizHandler"

    /**
     * A weak reference keeps this handler from holding the web activity alive; every read of it
     * null-checks get() first.
     */
    private val activityRef = WeakReference(activity)

    override fun openWebView(activity: ComponentActivity, url: String, uiConfig: LLWebUIConfig) {
        activityRef.get()?.let {
            val params = WebViewParams(url)
            // The new page inherits the current web activity's orientation, and the header flags
            // are inverted because the UI config reports hide flags while the params take show
            // flags.
            params.orientation = it.currentOrientation()
            params.showHeader = !uiConfig.isHideHeader()
            params.showBackBtn = !uiConfig.isHideBackBtn()
            params.showCloseBtn = !uiConfig.isHideCloseBtn()
            params.title = uiConfig.getTitle()
            // Launches from the activity passed in, not the referenced one, which is only needed
            // for the orientation.
            BrowserStarter.startWebView(activity, params)
        }
    }

    override fun openBindView(activity: ComponentActivity) {
        activityRef.get()?.let {
            LilithSDK.getInstance().startBindAccount(it)
        }
    }

    override fun openSwitchAccountView(activity: ComponentActivity) {
        activityRef.get()?.let {
            LilithSDK.getInstance().showSwitchAccount(it)
        }
    }

    override fun openPassView(activity: ComponentActivity) {
        activityRef.get()?.let {
            LilithSDK.getInstance().switchOrLinkAccount(it)
        }
    }

    override fun openPSP(activity: ComponentActivity, ext: JSONObject?) {
        // Adds source = 2 to the page's ext object before it is forwarded as a string; this method
        // does not depend on the weak reference.
        ext?.put("source", 2)
        LilithSDK.getInstance().showCustomerServicePage(ext.toString())
    }

    override fun startQRCodeScanner(activity: ComponentActivity) {
        activityRef.get()?.let {
            LilithSDK.getInstance().startScanLogin(it)
        }
    }

    override fun openMiniProgram(activity: ComponentActivity, config: LLWebMiniProConfig) {
        activityRef.get()?.let {
            val req = MiniProReq(
                config.getAppId(),
                config.getPath(),
                config.getState()
            )
            // The result callback only logs the returned extra data.
            MiniProgramManager.startMiniProgram(req) { errCode, extraData ->
                LLog.d(TAG, "redirect2MP extraData = $extraData")
            }
        }
    }

    override fun notifyPurchaseResult(activity: ComponentActivity, str: String?) {
        LLog.d(TAG, "notifyPurchaseResult, content = $str")
        // Null or blank content is dropped; otherwise the JSON gets method = notifyPurchaseResult
        // and is pushed back to the page, and malformed JSON is only logged at debug level.
        if (!str.isNullOrBlank()) {
            try {
                val json = JSONObject(str)
                json.put("method", "notifyPurchaseResult")
                val webActivity = activityRef.get()
                webActivity?.jsBridgeNotify(json)
            } catch (e: Exception) {
                LLog.d(TAG, "notifyPurchaseResult exception ", e)
            }
        }
    }

    override fun notifyEvent(activity: ComponentActivity, eventName: String) {
    }

    override fun sendCommandsToGame(str: String?) {
        LLog.d(TAG, "sendGameData, content = $str")
        str?.let {
            try {
                val json = JSONObject(str)
                //如果为true则关闭页面
                if (json.optBoolean("close_page")) {
                    LilithSDK.getInstance().closeSDKUI()
                }
                // optString yields an empty string when content is absent, so the game is still
                // notified.
                LLHJSCommunicationManager.notifyGame(json.optString("content"))
            } catch (e: Exception) {
                LLog.d(TAG, "sendCommandsToGame exception", e)
            }
        }
    }

    override suspend fun getBizInfo(activity: ComponentActivity, func: String): Map<String, Any?>? {
        // Unknown function names fall through to the final return null.
        when (func) {
            "getAccountPresetParams" -> {
                //账号诉先参数
                return PresetDataManager.getPresetData(LLHLogPresetDataType.ACCOUNT)
            }
            "getPaymentPresetParams" -> {
                //支付预设参数
                return PresetDataManager.getPresetData(LLHLogPresetDataType.PAY)
            }
            "getSLSTrackingParams" -> {
                //获数据上报所需的公共参数
                return getReportInfo()
            }
            "getSystemInfo" -> {
                //系统信息等数据
                return getSystemInfo()
            }
            "getCommonInfo" -> {
                //H5需要的公共参数
                return getCommonInfo()
            }
            "getUserInfo" -> {
                //获取用户信息
                return getUserInfo()
            }
            else -> {

            }
        }
        return null
    }


    private suspend fun getUserInfo(): Map<String, Any>? {
        activityRef.get()?.let { activity ->
            return withContext(Dispatchers.Main) {
                return@withContext activity.getUserInfo()
            }
        }
        return null
    }

    private fun getSystemInfo(): Map<String, Any>? {
        activityRef.get()?.let { activity ->
            val deviceOrientation = when (activity.currentOrientation()) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> "landscape"
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT -> "portrait"
                else -> "portrait"
            }

            val context = activity
            val gameName = activity.getString(R.string.app_name)
            val gameDisplayName = AppUtils.getAppName(context) ?: ""
            val packageName = activity.packageName
            val gameId = SDKConfig.getConfigParams().getGameId()
            val lang = SDKConfig.getLocale().language
            val envId = SDKConfig.getEnvId()
            val appVersion = AppUtils.getVersionCode(context)
            val sdkVersion = AppUtils.getSDKVersionName(context) ?: ""
            val statusBarHeight = NotchUtils.getStatusBarHeight(activity) // px
            val brand = Build.BRAND
            val model = Build.MODEL
            val osType = "Android"
            // This is the numeric API level (for example 33), not the release version string.
            val osVersion: Int = Build.VERSION.SDK_INT
            val deviceName = DeviceUtils.getUserDeviceName()

            // The page reads these keys by name, so renaming one changes what the bridge returns.
            return mapOf(
                "gameName" to  gameName,
                "gameDisplayName" to gameDisplayName,
                "packageName" to packageName,
                "gameId" to gameId,
                "lang" to lang,
                "envId" to envId,
                "appVersion" to appVersion,
                "sdkVersion" to sdkVersion,
                "statusBarHeight" to statusBarHeight,
                "brand" to brand,
                "model" to model,
                "osType" to osType,
                "osVersion" to osVersion,
                "deviceName" to deviceName,
                "deviceOrientation" to deviceOrientation,
            )
        }

        return null
    }

    private fun getCommonInfo(): Map<String, Any>? {
        activityRef.get()?.let { activity ->
            val cUrl = activity.getCurrentUrl()

            // A missing URL, or a host not on the trust list, gets null instead of the common
            // request parameters.
            if (cUrl.isNullOrBlank() || !checkUrlValid(cUrl)) {
                return null
            } else {
                // 生成公共请求参数
                val sCommParam = HttpsEngine.getInstance().getRequestParamsWrapper()
                    .wrapRequestParams(null)

                // 构建H5需要的公共参数
                sCommParam["park_svr"] = JSONArray(SDKConfig.getConfigParams().getSdkHostList()).toString()
                // 是否为审核模式，0-否，1-是
                val isPublication = if (SDKConfig.isPublication()) {
                    "1"
                } else {
                    "0"
                }
                sCommParam["is_compliance_mode"] = isPublication

                return sCommParam
            }
        }
        return null
    }

    /**
     * Later putAll calls overwrite earlier keys. SLS_COMMON preset values therefore win over
     * SLS_TAG and the common params, and the context-based tag params win over all of them.
     * Without a context, the tag params and device_ext are left out.
     */
    private fun getReportInfo(): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        params.putAll(LLHReport.getSLSCommonParam())
        params.putAll(PresetDataManager.getPresetData(LLHLogPresetDataType.SLS_TAG))
        params.putAll(PresetDataManager.getPresetData(LLHLogPresetDataType.SLS_COMMON))
        SDKConfig.getContext()?.let {
            params.putAll(LLHReport.getSLSTagParam(it))
            // device_ext is a JSON string holding only the oaid read from shared preferences.
            val deviceExt = JSONObject().put("oaid", ReportUtil.getOaIdFromSp(SDKConfig.getContext())).toString()
            params["device_ext"] = deviceExt
        }
        return params
    }

    override fun report(activity: ComponentActivity, content: String) {
        //埋点直接上报
        LLog.d(TAG, "report, content = $content")
        try {
            // This path expects the snake_case keys event_name and custom_content, unlike
            // reportClientLog's camelCase ones. Missing keys become empty strings, and unparsable
            // content is logged as an error with nothing uploaded.
            val json = JSONObject(content)
            val event = json.optString("event_name")
            val customContent = json.optString("custom_content")
            LogReporterFactory.getInstance().uploadLogWithCustomContent(event, "", customContent, 0, false)
        } catch (e: Exception) {
            LLog.e(TAG, "report exception ", e)
        }
    }

    override fun reportClientLog(activity: ComponentActivity, content: String) {
        LLog.d(TAG, "reportClientLog, content = $content")
        try {
            val json = JSONObject(content)
            val event = json.optString("eventName")
            val customContent = json.optString("customContent")
            // customContent must be a JSON object of string values. A parse failure throws into
            // the catch below, so nothing is uploaded.
            val map = Gson().fromJson<HashMap<String, String>>(customContent, object : TypeToken<HashMap<String, String>>() {}.type)
            LogReporterFactory.getInstance().uploadLogSDKInternal(event, map)
        } catch (e: Exception) {
            LLog.e(TAG, "reportClientLog exception ", e)
        }
    }

    /*
    *  check url include trustList
    */
    internal fun checkUrlValid(url: String): Boolean {
        try {
            val trustList = SDKConfig.getConfigParams().getWebUrlList()
            // A missing or empty trust list means no URL is trusted.
            if (trustList.isNullOrEmpty()) {
                return false
            }
            for (str in trustList) {
                LLog.d(TAG, "checkUrlValid: $str")
                val sb: StringBuilder = StringBuilder(".*")
                str.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    .forEach {
                        sb.append("\\.").append(it)
                    }
                val p: Pattern = Pattern.compile(sb.toString())
                // matches() must cover the whole host, not a substring. A URL that cannot be
                // parsed throws and is logged below, then treated as untrusted.
                val m: Matcher = p.matcher(URL(url).host)
                if (m.matches()) {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            LLog.e(TAG, "checkUrlValid error!", e)
        }
        // Reached when no entry matched or an exception ended the loop.
        return false
    }
}
