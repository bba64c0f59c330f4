/*
 * Coordinates ad-attribution reporting by collecting base ad parameters, running third-party
 * setup, and releasing queued report callbacks in order. startInitial runs both setup steps under
 * timeouts and, in its finally block, starts the consumer that drains callbacks queued through
 * invokeOnReady. Parameters are merged into a StateFlow with compare-and-set loops, so concurrent
 * writers keep each other's fields. setClosedReporters rebuilds the set of active strategies, and
 * invokeOnReporters sends a block to each one while isolating failures. needReport and
 * getAdEventRealName read server config from AdConfig to decide whether an event is sent, and
 * under what name and token.
 */
package com.galnotra.sdk.adkit.internal

import android.net.Uri
import android.util.Pair
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.api.AdInitParams
import com.galnotra.sdk.adkit.api.BaseAdStrategy
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class AdContextImpl(internal val mSDKContext: SDKContext) : AdContext {

    /**
     * Reporter types switched off by the server; setClosedReporters replaces the whole set and
     * isReporterClosed reads it. Copy-on-write sets let readers iterate while the contents are
     * swapped.
     */
    private val mClosedReporters = CopyOnWriteArraySet<String>()
    /**
     * Strategies that currently receive events; setClosedReporters rebuilds this set from the
     * plugin list.
     */
    private val mRunningReporters = CopyOnWriteArraySet<BaseAdStrategy>()

    /**
     * Looked up in ServiceManager on every access rather than cached, so the result can be null at
     * any call.
     */
    private val paramsProvider: AdParamsProvider? get() = ServiceManager.instance.get(AdParamsProvider::class.java)
    private val adCallback: AdSDKCallback? get() = ServiceManager.instance.get(AdSDKCallback::class.java)

    /**
     * Created with default capacity, so each send in invokeOnReady suspends until the loop in
     * realStartAdReport receives the callback; callbacks therefore wait until initialization has
     * finished.
     */
    private val reportChannel = Channel<() -> Unit>()

    /**
     * Stays null until initAdBaseParams writes the first merged value.
     */
    private val mInitParamsFlow = MutableStateFlow<AdInitParams?>(null)
    override val initParamsFlow: StateFlow<AdInitParams?>
        get() = mInitParamsFlow

    private var mLaunchUri: Uri? = null
    override var launchUri: Uri?
        get() = mLaunchUri
        set(value) {
            mLaunchUri = value
            // Assigning null clears the stored uri without calling the callback; a non-null uri is
            // reported with null attributes, a null error and source 0.
            if (value != null) {
                adCallback?.let { callback ->
                    try {
                        callback.onLaunchUriUpdated(value.toString(), null, null, 0)
                    } catch (t: Throwable) {
                        LLog.e(TAG, "setLaunchDeepLink error!", t)
                    }
                }
            }
        }

    override fun setLaunchDeepLink(
        source: Int,
        uri: Uri?,
        attributes: Map<String, String>?,
        errorMessage: String?,
    ) {
        // Unlike the launchUri setter, a null uri keeps the previous value, while the callback
        // still fires with null.
        if (null != uri)
            mLaunchUri = uri
        adCallback?.let { callback ->
            try {
                callback.onLaunchUriUpdated(uri?.toString(), attributes, errorMessage, source)
            } catch (t: Throwable) {
                LLog.e(TAG, "setLaunchDeepLink error!", t)
            }
        }
    }

    override fun isReporterClosed(type: String): Boolean {
        // Exact, case-sensitive match against the list last given to setClosedReporters.
        return mClosedReporters.contains(type)
    }

    /**
     * 将回调放入上报通道，待SDK初始化完成之后再执行。
     */
    fun invokeOnReady(func: () -> Unit): Job =
        mSDKContext.lifecycle.lifecycleScope.launch {
            // Each call launches its own coroutine, which stays suspended here until the consumer
            // takes the callback. Cancellation is rethrown so the scope can finish cancelling; any
            // other failure is only reported.
            try {
                reportChannel.send(func)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LLog.reportException(TAG, "Report", "invokeOnReady exception", e)
            }
        }


    /**
     * 执行上报调用回调，尝试try catch，防止第三方或服务器异常导致SDK崩溃
     */
    fun invokeOnReporters(block: (report: BaseAdStrategy) -> Unit) {
        // Iterates a snapshot of the set; a reporter that throws is logged and the remaining
        // reporters still run.
        mRunningReporters.forEach { reporter ->
            try {
                block.invoke(reporter)
            } catch (t: Throwable) {
                LLog.reportException(TAG, "Report", "invokeOnReporters error! [$reporter]", t)
            }
        }
    }

    /**
     * Synchronized so that two updates cannot interleave their clear and addAll steps on the two
     * sets.
     */
    @Synchronized
    fun setClosedReporters(closedReporters: List<String>) {
        mClosedReporters.clear()
        mClosedReporters.addAll(closedReporters)
        LLog.d(TAG, "setClosedReporters: " + closedReporters.joinToString(","))

        // A plugin stays active if it controls its own switch or its reportType is not closed. For
        // example, closing "adjust" drops an adjust plugin unless its switchControlBySelf is true.
        val list = AdPluginManager.getValidPlugins().filter {
            it.switchControlBySelf || !closedReporters.contains(it.reportType)
        }

        mRunningReporters.clear()
        mRunningReporters.addAll(list)
        LLog.d(TAG, "runningReporters update: " +
                (mRunningReporters.joinToString(",") { it.reportType })
        )
    }

    /**
     * 第一步：初始化ad参数
     *
     * 第二步：第三方渠道初始化
     *
     * 最后：[realStartAdReport] 执行在此之前缓存的一切事件请求
     */
    fun startInitial(): Job = mSDKContext.lifecycle.lifecycleScope.launch {
        try {
            LLog.d(TAG, "startInitial")

            // 1，初始化ad参数，2s超时
            try {
                // A timeout throws TimeoutCancellationException, which is an Exception, so it is
                // caught and logged here and step 2 still runs.
                withTimeout(2000) {
                    initAdBaseParams()
                }
            } catch (e: Exception) {
                LLog.e(TAG, "initAdBaseParams exception. ${e.message}")
            }

            // 2，第三方初始化，3s超时
            try {
                // startInitialStep2 is capped at 3000 ms; its failures and timeouts are reported,
                // not rethrown.
                withTimeout(3000) { startInitialStep2(this@AdContextImpl) }
            } catch (e: Exception) {
                LLog.reportException(TAG, "Report", "initThirdChannel exception", e)
            }
        } catch (e: CancellationException) {
            LLog.reportException(TAG, "Report", "startInitial CancellationException", e)
            // Rethrown after reporting so that the coroutine's cancellation completes normally.
            throw e
        } catch (e: Exception) {
            LLog.reportException(TAG, "Report", "startInitial Exception", e)
        } finally {
            LLog.d(TAG, "startInitial >>> realStartReport")
            // Runs whether the steps succeed, fail or time out, so callbacks queued in
            // invokeOnReady are always handed to a consumer.
            realStartAdReport()
        }
    }

    /**
     * 依次执行上报通道中缓存的回调
     */
    private fun realStartAdReport(): Any =
        // lifecycleScope 不可用时会抛出异常
        try {
            // The function is typed Any because this branch yields the launched Job and the catch
            // branch yields Unit.
            mSDKContext.lifecycle.lifecycleScope.launch {
                LLog.d(TAG, "realStartReport")
                // Takes callbacks one at a time in the order they are received. The loop ends only
                // when the channel closes or the scope is cancelled, and an exception from one
                // callback does not stop the loop.
                for (func in reportChannel) {
                    try {
                        func()
                    } catch (e: Exception) {
                        LLog.reportException(TAG, "Report", "realStartReport Exception", e)
                    }
                }
            }
        } catch (e: Exception) {
            LLog.reportException(TAG, "Report", "realStartReport lifeCycle Exception", e)
            Unit
        }

    internal suspend fun initAdBaseParams() {
        // 0，ads params provider
        val paramsProvider = paramsProvider ?: run {
            LLog.w(TAG, "paramsProvider null ! Skip init ad params")
            // Without a provider the flow keeps its current value, which may still be null.
            return
        }

        // 1，区分国内外
        if (!paramsProvider.isForeign()) {
            // coroutineScope waits for every child, including the IPv6 task whose result is
            // discarded; a failure in any child cancels its siblings and propagates up to
            // startInitial.
            coroutineScope {
                async { paramsProvider.initIpV6() }
                // 2.1 初始化获取 DeviceAppId
                val dapInfoDeferred = async { paramsProvider.initDAppIdInfo(mSDKContext) }
                // 2.2 初始化获取 OAID
                val oaIdDeferred = async { paramsProvider.initOaId() }
                // 2.3 等待结果
                val dAppIdInfo = dapInfoDeferred.await()
                val oaId = oaIdDeferred.await()

                // Compare-and-set loop: read the current value, copy it with the new fields, and
                // retry if another writer changed it in the meantime, so fields set elsewhere are
                // not lost.
                while (true) {
                    val value = mInitParamsFlow.value
                    val bean = value?.copy(
                        dAppIdInfo = dAppIdInfo,
                        oaId = oaId,
                    ) ?: AdInitParams(
                        dAppIdInfo = dAppIdInfo,
                        oaId = oaId,
                    )
                    if (mInitParamsFlow.compareAndSet(value, bean))
                        break
                }
            }
        } else {
            LLog.d(TAG, "initReportBaseParams >>> isForeign")
            // 1,Firebase ID
            val fbId = paramsProvider.initFirebaseId()

            // 2,Facebook Info
            val facebookAttributionInfo = paramsProvider.getFacebookAttributionInfo()

            while (true) {
                val value = mInitParamsFlow.value
                val bean = value?.copy(
                    facebookAttributionId = fbId,
                    facebookAttributionInfo = facebookAttributionInfo,
                ) ?: AdInitParams(
                    facebookAttributionId = fbId,
                    facebookAttributionInfo = facebookAttributionInfo,
                )
                if (mInitParamsFlow.compareAndSet(value, bean))
                    break
            }
        }
    }

    override fun needReport(reportType: String, eventName: String): Boolean {
        // Worked cases: no config for reportType gives true; enableReport false gives false;
        // enableWhitelist with whiteList ["purchase"] and eventName "Purchase" gives true;
        // enableWhitelist with a null whiteList gives false.
        val reportInfo = AdConfig.adReportJson?.adChannelMap?.get(reportType)
        // 1»服务器配置了该渠道且 enableReport 为false时不上报
        if (reportInfo != null && !reportInfo.enableReport) {
            return false
        }
        //2»在服务器配置列表，且需要白名单
        if (reportInfo?.enableWhitelist == true) {
            // 有白名单配置 只有白名单的才上报
            reportInfo.whiteList?.forEach { eventNameWhiteList ->
                if (eventNameWhiteList.equals(eventName, ignoreCase = true)) return true
            }
            return false
        }

        // 3》如果默认这个渠道需要上报在服务器配置中且不需要白名单默认上报
        return true
    }


    /** Ads 事件参数 **/
    /**
     * 处理用于上报打点的具体ad事件name或token参数
     * @param reportType ad渠道类型
     * @param reportName 需要上报的事件原名称
     * @return Pair<上报name, 上报token>
     */
    fun getAdEventRealName(reportType: String, reportName: String): Pair<String, String> {
        // An unrecognized reportType returns reportName unchanged with an empty token.
        var realReportName = reportName
        var token = ""
        try {
            when (reportType) {
                "appsflyer" -> {
                    // let also runs on a null map; getEventName then falls back to the original
                    // name.
                    realReportName = AdConfig.adReportJson?.appFlyerReportMap.let { reportMap ->
                        getEventName(reportMap, reportName, realReportName)
                    }
                    LLog.d(TAG, "appsflyer eventName $realReportName, token $token")
                }

                "firebase" -> {
                    realReportName = AdConfig.adReportJson?.fireBaseReportJsonInfoMap.let { babelfishUpReportMap ->
                        getEventName(babelfishUpReportMap, reportName, realReportName)
                    }
                    LLog.d(TAG, "firebase eventName $realReportName, token $token")
                }

                "adjust" -> {
                    val adjust = AdConfig.adReportJson?.adjustReportJsonInfoMap
                    // Only "Purchase" is looked up case-insensitively; other names need an exact
                    // key. A missing mapping clears both name and token, so the event ends up with
                    // an empty name.
                    if (reportName.equals("Purchase", ignoreCase = true)) { //大小写
                        val adjustJson = adjust?.getFirstValueIgnoreCase(reportName, null)
                        if (adjustJson != null) {
                            // 映射的key存在且有内容item时，获取打点的item名称和对应的token
                            realReportName = adjustJson["alias"] ?: ""
                            token = adjustJson["token"] ?: ""
                        } else {
                            token = ""
                            realReportName = ""
                        }
                    } else {
                        val adjustJson = adjust?.get(reportName)
                        if (adjustJson != null) {
                            // 映射的key存在且有内容item时，获取打点的item名称和对应的token
                            realReportName = adjustJson["alias"] ?: ""
                            token = adjustJson["token"] ?: ""
                        } else {
                            token = ""
                            realReportName = ""
                        }
                    }
                    LLog.d(TAG, "adjust eventName $realReportName, token $token")
                }

                "kuaishou" -> {
                    realReportName = AdConfig.adReportJson?.kuaishouReportMap.let { reportMap ->
                        getEventName(reportMap, reportName, realReportName)
                    }
                    LLog.d(TAG, "kuaishou eventName $realReportName, token $token")
                }
            }
        } catch (e: Exception) {
            LLog.re(TAG, "getRealName fail $e")
            // Any exception while reading config yields an empty name and an empty token.
            return Pair("", "")
        }
        return Pair(realReportName, token)
    }

    private fun getEventName(
        babelfishUpReportMap: Map<String, String>?,
        originReportName: String,
        realReportName: String,
    ): String {
        // "Purchase" in any casing matches keys case-insensitively; other names match exactly.
        // With no map or no match, realReportName is returned.
        return when (originReportName.equals("Purchase", ignoreCase = true)) {
            true -> { //大小写
                babelfishUpReportMap?.let { adjust ->
                    adjust.getFirstValueIgnoreCase(originReportName, realReportName)
                } ?: realReportName
            }

            false -> {
                babelfishUpReportMap?.get(originReportName) ?: realReportName
            }
        }
    }


    /**
     * Collects every key that matches case-insensitively into an insertion-ordered map and returns
     * the first match in the receiver's iteration order. For example,
     * {"purchase":"a","PURCHASE":"b"} looked up with "Purchase" returns "a" when iterated in that
     * order. With no match, or a null first value, defaultVal is returned.
     */
    private fun <T> Map<String, T>.getFirstValueIgnoreCase(key: String, defaultVal: T): T {
        val resultMap = mutableMapOf<String, T>()
        entries.forEach { mapEntry ->
            if (mapEntry.key.equals(key, ignoreCase = true)) {
                resultMap[mapEntry.key] = mapEntry.value
            }
        }
        return resultMap.values.firstOrNull() ?: defaultVal
    }

    companion object {
        private const val TAG = "AdContextImpl"
    }
}
