/*
 * Sends game and SDK events to Aliyun SLS by implementing GameTrackService. In sendClientLog, work
 * happens in two stages. On the caller's thread it copies the map, decides whether to inject
 * common params, captures the send time, and reads the pretest flag. It then queues a task with
 * SLSReportStrategy, which merges the params, optionally validates them and builds the Log. Common
 * params combine a static map, built once and held in staticParamsCache, with dynamic values
 * recomputed on every call. The remaining methods forward to AliLogerCPManager or
 * AliLogApplication, and map integer log types to LogType.
 */
package com.galnotra.sdk.track

import android.content.Context
import com.aliyun.sls.android.producer.Log
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.GameTrackService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.log.LLHDebug
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.logalihelper.AliLogApplication
import com.galnotra.sdk.logalihelper.AliLogerCPManager
import com.galnotra.sdk.logalihelper.contant.LogType
import com.galnotra.sdk.logalihelper.helper.SLSReportStrategy
import com.galnotra.sdk.logalihelper.logInterface.SLSReportFunction
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils
import com.galnotra.sdk.track.sls.SlsPretestManager
import com.galnotra.sdk.track.sls.SlsReportConstants
import org.json.JSONObject
import java.util.UUID

/**
 * mSDKContext is used only by sendClientLog, to check the lifecycle state and to run pretest
 * validation.
 */
class AliGameTracker(private val mSDKContext: SDKContext) : GameTrackService {
    val TAG: String = "GameTrackService"

    // 游戏调试日志开关，在 initTrack() 中从配置读取
    private var gameDebugLogSwitch: Boolean = true

    // 平台静态参数缓存，进程生命周期内仅在首次调用时生成
    @Volatile
    private var staticParamsCache: Map<String, String>? = null

    override fun initTrack() {
        // If the key is absent the switch defaults to true, so debug logs are reported until
        // config turns them off. Before initTrack runs, the field's initializer gives the same
        // default.
        gameDebugLogSwitch =
            SDKConfig.getReadOnlyConfigBundle().getBoolean("lilith_sdk_game_sls_report", true)
        LLog.d(TAG, "game_sls_log switch = $gameDebugLogSwitch")
    }

    override fun getSLSTagParam(context: Context): Map<String, String> =
        AliLogApplication.getInstance().getSLSTagParams(context)

    override fun getSLSCommonParam(): Map<String, String> =
        AliLogApplication.getInstance().getSLSCommonParam()

    override fun sendClientLog(
        logType: String,
        map: HashMap<String, String>,
        withPlatCommonParams: Boolean
    ) {
        // Injection is decided here, at call time, so config read inside shouldInjectCommonParams
        // reflects the moment of the call rather than when the queued task runs.
        val shouldInject = shouldInjectCommonParams(logType, withPlatCommonParams)
        // The copy means that if the caller changes its map after this call returns, the queued
        // log is unaffected.
        val paramMap = HashMap(map)
        // Captured before queuing, so event_time records when the call was made rather than when
        // the strategy executes the task.
        val sendTime = LoggerAppUtils.getUTCTimeStr()

        // LLHDebug 开启且 agreement 已完成时才执行校验器
        val enablePretest = LLHDebug.slsPretest && mSDKContext.lifecycle.stateAtLease(
            SDKLifecycle.State.AgreementConfirmed
        )

        // Every step runs inside the queued task, and any exception is caught and logged, so a
        // failure drops only this one log.
        SLSReportStrategy.send(SLSReportFunction {
            try {
                var finalMap = paramMap
                if (shouldInject) {
                    LLog.d(TAG, "Inject lite common params for log_type: $logType")
                    // A new map is returned. If the merge fails, the un-merged paramMap comes back
                    // instead.
                    finalMap = mergeWithLiteCommonParams(logType, paramMap)
                }

                // 上报前校验（仅开关开启时执行），未通过则不上报
                if (enablePretest) {
                    val result = SlsPretestManager.validate(mSDKContext, logType, finalMap)
                    if (!result.passed) {
                        LLog.e(TAG, "SLS pretest failed for $logType: ${result.errorMessage}")
                        // This returns only from the lambda, so the failed log is discarded and
                        // nothing is sent.
                        return@SLSReportFunction
                    }
                    LLog.d(TAG, "SLS pretest passed for $logType")
                }

                val log = Log()
                for ((key, value) in finalMap) {
                    // Each key and value passes through replaceChar. log_type and event_time are
                    // then added after all of the map's fields.
                    log.putContent(LoggerAppUtils.replaceChar(key), LoggerAppUtils.replaceChar(value))
                }
                log.putContent("log_type", LoggerAppUtils.replaceChar(logType))
                log.putContent("event_time", sendTime)
                AliLogerLocalParmsCenter.getInstance().sendClientLog(log)
            } catch (e: Exception) {
                LLog.e(TAG, "sendClientLog exception", e)
            }
        })
    }

    /**
     * 判断是否需要注入轻度平台通用参数
     */
    private fun shouldInjectCommonParams(logType: String, withPlatCommonParams: Boolean): Boolean {
        // 方式1: 显式标记
        if (withPlatCommonParams) {
            LLog.d(TAG, "log_type $logType force inject by withPlatCommonParams=true")
            return true
        }

        // 方式2: 隐式判断（event 在核心列表中）
        if (SlsReportConstants.CORE_TB_EVENTS.contains(logType)) {
            LLog.d(TAG, "log_type $logType in CORE_TB_EVENTS")
            return true
        }

        // 方式3: Parkway 配置
        val configList = SDKConfig.getConfigParams().slsLiteCommonParamsEvents
        // A null config list means no extra events are configured, and the method falls through to
        // false.
        if (configList != null && configList.contains(logType)) {
            LLog.d(TAG, "log_type $logType in Parkway config")
            return true
        }

        return false
    }

    /**
     * 合并轻度平台参数到游戏上报数据
     */
    internal fun mergeWithLiteCommonParams(
        logType: String,
        gameParams: HashMap<String, String>
    ): HashMap<String, String> {
        // If getLiteCommonParams returns an empty map, both loops add nothing and the result is a
        // plain copy of gameParams. Fields that appear in neither constant list are never copied
        // in.
        return try {
            val commonParams = getLiteCommonParams()
            val mergedMap = HashMap(gameParams)

            // SDK 强制字段：直接覆盖游戏传入值
            for (key in SlsReportConstants.SDK_FORCE_OVERRIDE_FIELDS) {
                // For example, if the game passes role_id "r1" and the platform has "r2", a key in
                // this list ends up as "r2". A key the platform lacks keeps the game's value.
                commonParams[key]?.let { mergedMap[key] = it }
            }

            // 游戏优先字段：游戏上报属性中未含该字段时才 fallback 到平台提供值
            for (key in SlsReportConstants.GAME_PRIORITY_FIELDS) {
                // The game's value wins whenever the key is present, even when that value is an
                // empty string.
                if (!mergedMap.containsKey(key)) {
                    commonParams[key]?.let { mergedMap[key] = it }
                }
            }

            LLog.d(TAG, "Merged lite common params for $logType, field count: ${mergedMap.size}")
            mergedMap

        } catch (e: Exception) {
            LLog.e(TAG, "Failed to merge lite common params", e)
            // This is the caller's own map instance, returned unchanged.
            gameParams
        }
    }

    /**
     * 获取平台轻度通用参数（包含静态和动态参数）
     *
     * @return 全量通用参数
     */
    private fun getLiteCommonParams(): Map<String, String> {
        try {
            // Without a context the method returns an empty map, which makes the merge a no-op.
            val context = SDKConfig.getContext() ?: run {
                LLog.e(TAG, "getLiteCommonParams: context is null")
                return emptyMap()
            }

            // Dynamic keys are written after the static ones, so any key present in both takes the
            // dynamic value.
            val params = LinkedHashMap<String, String>()

            // ==================== 静态参数（进程生命周期内缓存，只计算一次）====================
            params.putAll(getOrCreateStaticParams(context))

            // ==================== 动态参数 ====================
            params["android_id"] = DeviceUtils.getAndroidId(context)
            params["google_aid"] = DeviceUtils.getGoogleAdIdFromCache(context)

            val deviceExt = JSONObject().apply {
                put("oaid", ReportUtil.getOaIdFromSp(SDKConfig.getContext()))
            }
            params["device_ext"] = deviceExt.toString()
            params["game_id"] = SDKConfig.getConfigParams().gameId ?: ""
            params["pkg"] = SDKConfig.getConfigParams().packName ?: ""
            // This event_time can enter the merged map. sendClientLog still puts its own captured
            // time on the Log afterwards.
            params["event_time"] = LoggerAppUtils.getUTCTimeStr()
            // A fresh UUID is generated on every call, so two logs never share an event_id from
            // this source.
            params["event_id"] = UUID.randomUUID().toString()
            // A failure here produces an empty string rather than failing the whole parameter map.
            params["log_session_id"] =
                runCatching { DeviceUtils.getAliLogSessionId() }.getOrElse { e ->
                    LLog.e(TAG, "Failed to get log_session_id", e)
                    ""
                }

            // open_id / role_id / server_id 从 AccountService 获取
            val accountService = ServiceManager.getInstance().get(AccountService::class.java)
            // If the service, user or role is missing, each field becomes an empty string rather
            // than being omitted.
            params["open_id"] = accountService?.getCurrentUser()?.userInfo?.gmOpenId ?: ""
            params["role_id"] = accountService?.getCurrentRoleInfo()?.roleId ?: ""
            params["server_id"] = accountService?.getCurrentRoleInfo()?.serverIdForReport ?: ""

            LLog.d(
                TAG,
                "getLiteCommonParams: ${params.size} fields, " +
                        "staticCached=${staticParamsCache != null}"
            )
            return params

        } catch (e: Exception) {
            LLog.e(TAG, "Failed to get lite common params", e)
            return emptyMap()
        }
    }

    /**
     * 获取或创建静态参数缓存
     * 只在第一次调用时计算，后续直接返回缓存值
     */
    private fun getOrCreateStaticParams(context: Context): Map<String, String> {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value.
        val cache = staticParamsCache
        if (cache != null) return cache

        val newParams = LinkedHashMap<String, String>()

        val osVersion = DeviceUtils.getOSVersion()
        val osName = if (DeviceUtils.isHarmonyOS()) "harmony" else "android"

        newParams["version"] = "1"
        newParams["idfa"] = ""
        newParams["os"] = osName
        newParams["os_version"] = osVersion
        // If the package lookup throws, app_version falls back to an empty string instead of
        // aborting the cache build.
        newParams["app_version"] = try {
            context.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        newParams["device_model"] = DeviceUtils.getDeviceModel()
        newParams["sdk_version"] =
            AndroidResConfig.getConfigValue(context, "lilith_sdk_version_name", String::class.java, "") ?: ""

        val adService = ServiceManager.getInstance().get(AdParkBridgeService::class.java)
        // This key is present only when the ad service is registered, so the cached field count
        // can differ by one.
        if (adService != null) newParams["ad_sdk_version"] = adService.adVersion

        LLog.d(TAG, "Static params cache created with ${newParams.size} fields")
        // The map is assigned only after it is fully filled, so other threads never see a partial
        // map. Two threads calling at the same time may each build one, and the later assignment
        // is the one kept.
        staticParamsCache = newParams
        return newParams
    }

    override fun reportLogin(user: User) {
    }

    override fun sendGameDebugLog(tag: String, logInfo: String, logLevel: Int) {
        try {
            // When the switch is off, the log is not even printed locally.
            if (!gameDebugLogSwitch) {
                LLog.e(TAG, "game debug log filter")
                return
            }
            // 仅 2..5 级别上报，其余只本地打印
            when {
                logLevel < 2 -> LLog.d(tag, logInfo)
                logLevel <= 5 -> AliLogerCPManager.getInstance()
                    .gameCpReportLog(tag, logInfo, logLevel)

                else -> LLog.d(tag, logInfo)
            }
        } catch (e: Exception) {
            LLog.w(TAG, "sendGameDebugLog error!", e)
        }
    }

    override fun report(eventName: String, logInfoJson: String?) {
        // A blank event name, or JSON that is null or blank, is rejected with a warning before the
        // manager is called.
        if (eventName.isBlank() || logInfoJson.isNullOrBlank()) {
            LLog.w(TAG, "eventName or logInfoJson is null")
            return
        }
        try {
            AliLogerCPManager.getInstance().cpReportLog(eventName, logInfoJson)
        } catch (e: Exception) {
            LLog.w(TAG, "report error!", e)
        }
    }

    override fun report(eventName: String, token: String?, parameters: Map<String, String>?) {
        if (eventName.isBlank()) return
        try {
            // Only event_value1 to event_value5 are read, in that order, and absent keys are
            // skipped. With just event_value1 and event_value3 present, the list holds two
            // entries, and the third value lands in the second position.
            val params = mutableListOf<String?>()
            parameters?.let {
                if (it.containsKey("event_value1")) params.add(it["event_value1"])
                if (it.containsKey("event_value2")) params.add(it["event_value2"])
                if (it.containsKey("event_value3")) params.add(it["event_value3"])
                if (it.containsKey("event_value4")) params.add(it["event_value4"])
                if (it.containsKey("event_value5")) params.add(it["event_value5"])
            }
            AliLogerCPManager.getInstance().cpReportEvents(eventName, params)
        } catch (e: Exception) {
            LLog.w(TAG, "report error!", e)
        }
    }

    override fun reportRegister(user: User) {
        try {
            val server = ""
            // The map passes through the three-argument report above, so only the event_value1 to
            // event_value5 keys it holds reach cpReportEvents.
            val rowParamsMap = ReportUtil.createParameterMapFromArray(arrayOf(user.appUid.toString()))
            report("NewReg", server, rowParamsMap)
        } catch (e: Exception) {
            LLog.w(TAG, "reportRegister error!", e)
        }
    }

    /**
     * 0, 1 and 2 map to SDK debug, game debug and all. Any other value, such as 7, falls back to
     * SDK debug.
     */
    override fun isLogEnable(logType: Int): Boolean = AliLogApplication.getInstance()
        .isLogEnable(
            when (logType) {
                0 -> LogType.LOGGER_SDK_DEBUG
                1 -> LogType.LOGGER_GAME_DEBUG
                2 -> LogType.LOGGER_ALL
                else -> LogType.LOGGER_SDK_DEBUG
            }
        )

    override fun enableLogReport(logType: Int, isOn: Boolean) {
        // This uses the same integer mapping as isLogEnable, so the two stay consistent only if
        // both when blocks change together.
        AliLogApplication.getInstance().enableLogReport(
            when (logType) {
                0 -> LogType.LOGGER_SDK_DEBUG
                1 -> LogType.LOGGER_GAME_DEBUG
                2 -> LogType.LOGGER_ALL
                else -> LogType.LOGGER_SDK_DEBUG
            },
            isOn
        )
    }
}
