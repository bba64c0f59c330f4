package com.galnotra.sdk.parkway

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Provides the parkway config from the local cache or the remote server,
 * and polls the remote config while the app is in the foreground.
 */
internal object ParkwayConfigManager {

    private const val TAG = "ParkwayConfigManager"
    /**
     * Remote config polling interval: 30 minutes
     */
    private const val REMOTE_CONFIG_POLLING_INTERVAL_MS = 30L * 60 * 1000
    private val localConfigManager = ParkwayLocalConfigManager()
    private val configValidator = ParkwayConfigValidator()
    /**
     * The last remote request time of each envId, used to schedule the next polling request.
     */
    private val remoteRequestTimeByEnvId = ConcurrentHashMap<String, Long>()
    
    private var remoteConfigPollingJob: Job? = null
    private val remoteConfigPollingLock = Any()
    /**
     * SupervisorJob keeps the scope usable after a polling job fails or is cancelled.
     */
    private val remoteConfigPollingScope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
    private val didAddProcessLifecycleObserver = AtomicBoolean(false)

    /**
     * Whether the local config cache of [envId] needs to be updated.
     */
    fun shouldUpdateConfig(envId: String): Boolean {
        val localConfig: ConfigPair<ParkWayInfo, ReportJsonInfo>? = localConfigManager.getLocalConfig(envId)
        return configValidator.shouldUpdate(localConfig)
    }

    /**
     * Get traffic diversion config.
     *
     * Process rules:
     * 1. If the local config cache is valid and the timeout is at most 5, return the local config cache directly.
     * 2. Otherwise request the remote config with a timeout based on the availability of the local config cache.
     * 3. If the request fails and the local config cache is valid, use the local config cache.
     * 4. If the request fails and the local config cache is invalid, run the diagnosis and throw the exception.
     */
    @Throws(GetParkwayConfigException::class)
    suspend fun getConfig(
        configuration: LLHConfiguration
    ): ConfigPair<ParkWayInfo, ReportJsonInfo> {
        return withContext(Dispatchers.IO) {
            // Created before the request so it records the diagnosis generation now; a
            // cancelPendingDiagnosis during the fetch makes its later diagnosis a no-op.
            val config = ParkwayIPAManager()
            ////1.Local config cache first
            val localConfig = localConfigManager.getLocalConfig(configuration.envId)
            localConfig?.let { LLog.i(TAG, "[localConfig] ts=${it.timestamp}, tag=${it.tag}") }
            ////2.Check if local config is available
            val shouldUpdate = configValidator.shouldUpdate(localConfig)
            val isLocalConfigValid = !shouldUpdate
            ////3.Try to get remote config, and update local config cache based on the remote config
            ////The timeout is dynamic based on the availability of local config before request.
            val timeout = if (isLocalConfigValid) configuration.timeoutWithCache else configuration.timeoutWithoutCache
            LLog.d(TAG, "requestRemoteThenCache localCache is valid : ${isLocalConfigValid}, timeout $timeout")
            // A valid cache with a timeout of 5 or less is returned without any network request,
            // so that cache is never refreshed here.
            if (isLocalConfigValid && timeout <= 5) {
                // return local config
                return@withContext localConfig!!
            } else {
                try {
                    return@withContext requestRemoteThenCache(configuration.envId, "getConfig", timeout)
                } catch (e: GetParkwayConfigException) {
                    LLog.d(TAG, "requestRemoteThenCache exception(${e.errCode}): ${e.message}")
                    if (isLocalConfigValid) {
                        // If local config is valid and remote config fails, use local config and clear the remote request time
                        LLog.d(TAG, "requestRemoteThenCache timeout, use local config")
                        // With no recorded time, polling treats the last request as 0 and requests
                        // again at once instead of waiting a full interval.
                        remoteRequestTimeByEnvId.remove(configuration.envId)
                        return@withContext localConfig!!
                    } else {
                        // diagnosis
                        if (isActive) {
                            // Diagnosis runs only if this coroutine is still active; the exception
                            // is rethrown either way.
                            config.diagnosis(configuration.envId)
                        }
                        LLog.d(TAG, "requestRemoteThenCache fail, local config is empty, throw it")
                        throw e
                    }
                }
            }
        }
    }

    /**
     * Request remote config and update local cache if success
     */
    @Throws(GetParkwayConfigException::class)
    private suspend fun requestRemoteThenCache(
        envId: String,
        reason: String,
        timeout: Long = 10000L
    ): ConfigPair<ParkWayInfo, ReportJsonInfo> {
        // The request time is stored before the request, so failed or slow attempts also push back
        // the next polling request.
        LLog.i(TAG, "requestRemoteThenCache: $envId, reason: $reason")
        // update remote request time
        remoteRequestTimeByEnvId[envId] = System.currentTimeMillis()
        ////1.Get remote config with the given timeout
        val remoteConfigManager = ParkwayRemoteConfigManager(timeout)
        val rawConfigPair = remoteConfigManager.getRawConfig(
            SDKConfig.isForeign,
            SDKConfig.isFarlight,
            envId
        )

        ////2.Parse config to JavaBean, throw if it's invalid
        val typedConfigPair = rawConfigPair.toTyped()
        // An invalid config throws before the cache write, so it never replaces the cached config.
        if (!configValidator.validate(typedConfigPair)) {
            throw GetParkwayConfigException("10001001", "invalid config")
        }
        ////3.Write to local cache
        localConfigManager.putRawCache(envId, rawConfigPair)

        // A missing report config or grey-scale value stores 0.
        val enableAdKit = typedConfigPair?.reportConfig?.adkitGreyScale ?: 0
        ////4.Save the ad kit grey scale to SP
        SPUtil.put("use_ad_kit", enableAdKit)
        return typedConfigPair!!
    }

    /**
     * Polling loop: delay -> request -> delay -> request -> ...
     */
    private suspend fun CoroutineScope.doRemoteConfigPolling() {
        while (true) {
            // stop as soon as the polling scope is canceled
            if (!isActive) {
                return
            }
            // The env id is read on every pass, so a changed env id is polled from then on.
            val envId = SDKConfig.getEnvId()
            //// 0.Calculate delay time
            val now = System.currentTimeMillis()
            // An env id with no recorded request yields a negative delay and is requested at once.
            // Example: last request at T, now T+10 min, so the wait is 20 min.
            val lastRequestTime = remoteRequestTimeByEnvId[envId] ?: 0L
            val delayUntilNextRequest = lastRequestTime + REMOTE_CONFIG_POLLING_INTERVAL_MS - now
            if (delayUntilNextRequest > 0) {
                LLog.d(TAG, "delayUntilNextRequest: $delayUntilNextRequest")
                delay(delayUntilNextRequest)
            } else {
                //// 1.Request remote config
                try {
                    requestRemoteThenCache(envId, "polling")
                } catch (e: Throwable) {
                    // Log the error and keep polling
                    LLog.e(TAG, "remote config polling error", e)
                }
                //// 2.Delay after request
                LLog.d(TAG, "restart polling")
                // After a request, the loop waits a full interval before it recomputes the delay
                // from the stored time.
                delay(REMOTE_CONFIG_POLLING_INTERVAL_MS)
            }
        }
    }

    /**
     * Start remote config polling unless a polling job is already running.
     */
    private fun startRemoteConfigPolling() {
        LLog.d(TAG, "startRemoteConfigPolling")
        synchronized(remoteConfigPollingLock) {
            // A finished or cancelled job is replaced, so only an active job blocks a new launch.
            if (remoteConfigPollingJob != null) {
                if (remoteConfigPollingJob!!.isActive) {
                    LLog.d(TAG, "remoteConfigPollingJob is already running")
                    return
                } else {
                    remoteConfigPollingJob!!.cancel()
                }
            }
            remoteConfigPollingJob = remoteConfigPollingScope.launch { doRemoteConfigPolling() }
        }
    }

    /**
     * Stop remote config polling
     */
    private fun stopRemoteConfigPolling() {
        LLog.d(TAG, "stopRemoteConfigPolling")
        synchronized(remoteConfigPollingLock) {
            remoteConfigPollingJob?.cancel()
            // Clearing the job lets the next ON_RESUME launch a new loop.
            remoteConfigPollingJob = null
        }
    }

    /**
     * Start observing the process lifecycle, which drives the remote config polling.
     */
    fun scheduleRemoteConfigPolling() {
        LLog.d(TAG, "scheduleRemoteConfigPolling")
        observeProcessLifecycle()
    }

    /**
     * Start and stop remote config polling when process enter or leave foreground
     */
    private fun observeProcessLifecycle() {
        // Only the first call registers the observer; later calls return here.
        if (!didAddProcessLifecycleObserver.compareAndSet(false, true)) {
            return
        }
        // Lifecycle observers must be added on the main thread.
        runOnUiThread {
            ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
                when (event) {
                    // If the process is already resumed when the observer is added, it gets a
                    // catch-up ON_RESUME, so polling starts right away.
                    Lifecycle.Event.ON_RESUME -> {
                        LLog.i(TAG, "onAppForeground")
                        startRemoteConfigPolling()
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        LLog.i(TAG, "onAppBackground")
                        stopRemoteConfigPolling()
                    }
                    else -> {}
                }
            })
        }
    }
}
