/*
 * Sets up the SDK's reporters and holds back report calls until both the reporters and the main
 * Activity are ready. initReporters runs two jobs at once: one gathers parameters that depend on
 * the process and the region (Firebase id, IPv6, OAID, DAP info) under a 2-second limit and then
 * sets up reporter 2, the other sets up reporters 4 to 16. When both end, reportersReady turns
 * true, which releases the one-shot Adjust and AppsFlyer observers and starts a consumer that
 * waits for mainActReady. From then on, functions passed to sendReport are run in the order the
 * channel receives them.
 */
package com.galnotra.sdk.base.report

import android.app.Activity
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galnotra.sdk.IdStore
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.ReportFunction
import com.galnotra.sdk.SDKRemoteCallback
import com.galnotra.sdk.ServiceLocator
import com.galnotra.sdk.StringCallback
import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * 上报器的初始化与上报调度
 * 上报在主Activity创建的通知之后才发送
 */
object ReportStrategy {
    private const val TAG = "ReportStrategy"
    /**
     * A Channel built with no capacity is a rendezvous channel, so each sendReport coroutine stays
     * suspended on IO until the consumer started in reportUnreportedFuncsOnReady takes its
     * function.
     */
    private val reportChannel = Channel<ReportFunction>()

    /**
     * 主Activity的onCreate中，等待上报器初始化完成后初始化Adjust
     */
    fun initAdjustOnMainActCreate() {
        // observeForever has to be called on the main thread, hence Dispatchers.Main. If
        // reportersReady is already true, LiveData hands that value to the new observer straight
        // away, so initAdjust also runs when this is called late.
        CoroutineScope(Dispatchers.Main).launch {
            reportersReady.observeForever(object : Observer<Boolean> {
                override fun onChanged(t: Boolean) {
                    Log.d(TAG, "adjustInitOnMainActCreate onChanged: $t")
                    if (t == true) {
                        val reportCenter = ServiceLocator.current().reportCenter()
                        reportCenter?.initAdjust()

                        // Removing the observer after the first true makes this one-shot; a later
                        // post of true will not start Adjust again.
                        reportersReady.removeObserver(this)
                    }
                }
            })
        }
    }

    fun initAppsFlyerOnMainActCreate(activity: Activity) {
        CoroutineScope(Dispatchers.Main).launch {
            reportersReady.observeForever(object : Observer<Boolean> {
                override fun onChanged(t: Boolean) {
                    Log.d(TAG, "initAppFlyerOnMainActCreate onChanged: $t")
                    if (t == true) {
                        LilithSDK.getInstance().reportCenter?.initAppsFlyer(activity)

                        // Same one-shot pattern as for Adjust, but the report center comes from
                        // LilithSDK rather than ServiceLocator.
                        reportersReady.removeObserver(this)
                    }
                }
            })
        }
    }

    /**
     * A continuation may be resumed only once, so a repeated callback, or one that arrives after
     * the timeout cancelled the wait, is dropped by the isActive check. doOnSuccess runs only when
     * the resume actually happened, and errors are logged, not rethrown.
     */
    private fun <Result> safeResume(
        continuation: CancellableContinuation<Result>,
        result: Result,
        doOnSuccess: (() -> Unit)? = null
    ) {
        try {
            if (continuation.isActive) {
                continuation.resume(result)
                doOnSuccess?.invoke()
            }

        } catch (e: Exception) {
            LLog.d(TAG, "safeResume fail", e)
        }
    }


    /**
     * Suspends only until the Firebase id callback fires; the id itself is discarded here. The
     * catch also receives the CancellationException raised when the enclosing 2-second timeout
     * expires.
     */
    private suspend fun initFirebaseId() {
        try {
            suspendCancellableCoroutine<String> {
                ServiceLocator.current().requestFirebaseId(
                    object : StringCallback {
                        override fun onResult(firebaseId: String?) {
                            safeResume(it, firebaseId ?: "")
                        }
                    }
                )
            }
        } catch (e:Exception) {
            LLog.d(TAG, "initFirebaseId: fail", e)
        }
    }

    /**
     * 初始化此区间内的所有的上报器
     * @param start 开始索引,包含
     * @param end 结束索引,包含
     */
    private fun initReportersInRange(start: Int, end: Int) {
        // Both bounds are included, so (4, 16) covers 13 indices. Each index has its own try, so
        // one reporter that throws does not stop the rest. The owner is always LilithSDK's report
        // center, even when the reporter came from ServiceLocator.
        for (index in start..end) {
            try {
                val reportCenter =
                    if (LilithSDK.getInstance().isMainProcess()) LilithSDK.getInstance().reportCenter
                    else ServiceLocator.current().reportCenter()
                reportCenter?.reporterAt(index)?.apply {
                    onCreate()
                    setOwner(LilithSDK.getInstance().reportCenter)
                }
            } catch (ex: Exception) {
                LLog.e(TAG, "initReportersInRange: ex ${ex.message}")
            }
        }
    }

    /**
     * In the main process the id is read from the "firebase_id" key and saved to IdStore before
     * resuming. success and errCode are not checked, so a missing key saves "".
     */
    private suspend fun initFirebaseIdMainProcess() {
        try {
            suspendCancellableCoroutine<String> {
                LilithSDK.getInstance().getFireBaseID( object : SDKRemoteCallback() {
                    override fun onCallback(success: Boolean, errCode: Int, params: Bundle?) {
                        val firebaseId = params?.getString("firebase_id")
                        IdStore.saveFirebaseId(
                            LilithSDK.getInstance().application,
                            firebaseId ?: ""
                        )
                        Log.d(TAG, "initFirebaseIdMainProcess onCallback: firebaseId = $firebaseId")
                        safeResume(it, firebaseId ?: "")
                    }
                })
            }
        } catch (e: Exception) {
            LLog.d(TAG, "initFirebaseIdMainProcess fail", e)
        }
    }

    private suspend fun initIpV6() {
        try {
            suspendCancellableCoroutine<String> {
                ServiceLocator.current().requestIpV6(
                    object : StringCallback {
                        override fun onResult(ipV6: String?) {
                            // The IPv6 value, which may be null, is posted only if this callback
                            // resumed the wait, not when it comes after a timeout.
                            safeResume(it, ipV6 ?: "") {
                                IdStore.getIpV6Live().postValue(ipV6)
                            }
                        }
                    }
                )
            }
        } catch (e:Exception) {
            LLog.d(TAG, "initIpV6: fail", e)
        }
    }

    private suspend fun initIpV6MainProcess() {
        try {
            Log.d(TAG, "initIpV6MainProcess: start")
            suspendCancellableCoroutine<String> {
                LilithSDK.getInstance().getIpV6( object : SDKRemoteCallback() {
                    override fun onCallback(success: Boolean, errCode: Int, params: Bundle?) {
                        val ipV6 = params?.getString("ipV6")
                        Log.d(TAG, "initIpV6MainProcess: $ipV6")
                        // Unlike initIpV6, the value is posted whether or not the wait is still
                        // active.
                        IdStore.getIpV6Live().postValue(ipV6)
                        safeResume(it, ipV6 ?: "")
                    }
                })
            }
        } catch (e: Exception) {
            LLog.d(TAG, "initIpV6MainProcess: fail", e)
        }
    }

    private suspend fun initOaId() {
        try {
            suspendCancellableCoroutine<String> {
                ServiceLocator.current().requestOaId(
                    object : StringCallback {
                        override fun onResult(oaId: String?) {
                            safeResume(it, oaId ?: "")
                        }
                    }
                )
            }
        } catch (e:Exception) {
            LLog.d(TAG, "initOaId: fail", e)
        }
    }

    /**
     * Picks the parameters by process and region: main process abroad gets the Firebase id, main
     * process at home gets IPv6 and DAP info, and other processes get the Firebase id abroad or
     * IPv6, OAID and DAP info at home.
     */
    private suspend fun initParams() {
        LLog.d(TAG, "initParams: ")
        if (LilithSDK.getInstance().isMainProcess()) {
            // 1、如果主进程是国内包，则在主进程获取ipv6
            if (LilithSDK.getInstance().isForeign()) {
                initFirebaseIdMainProcess()
            } else {
                // The IPv6 job is never awaited, but coroutineScope still does not return until
                // every child ends, so both jobs count toward the 2-second limit.
                coroutineScope {
                    async { initIpV6MainProcess() }
                    async { initDapInfo() }.await()
                }
            }
        } else {
            // 2、其他进程，如果是海外包，则获取FireBaseId
            if (LilithSDK.getInstance().isForeign()) {
                coroutineScope {
                    initFirebaseId()
                }
            } else {
                // The three jobs run at once; only two are awaited by name, yet coroutineScope
                // still waits for the IPv6 job as well.
                coroutineScope {
                    // 在非主进程，获取ipv6、oaid和dap信息
                    async { initIpV6() }
                    val oaIdJob = async { initOaId() }
                    val dapInfoJob = async { initDapInfo() }
                    oaIdJob.await()
                    dapInfoJob.await()
                }
            }
        }

    }

    private fun initAppsFlyerAndAdjust() {
        LLog.d(TAG, "initAppsFlyerAndAdjust: ")
        // The main-process branch does nothing, so reporter 2 is set up here only in other
        // processes, and it is set up whether initParams finished or timed out.
        if (LilithSDK.getInstance().isMainProcess()) {
        } else {
            // 非主进程：初始化索引为2的上报器
            initReportersInRange(2, 2)
        }
    }

    private fun initDapInfo() {
        // Visits indices 1 to 16 (17 is excluded). Unlike initReportersInRange, the first
        // exception breaks the loop and skips every later index.
        for (i in 1 until 17) {
            try {
                val reportCenter =
                    if (LilithSDK.getInstance().isMainProcess()) LilithSDK.getInstance().reportCenter
                    else ServiceLocator.current().reportCenter()
                reportCenter?.reporterAt(i)?.apply {
                    onApplicationReady(LilithSDK.getInstance().application)
                }
            } catch (e: Exception) {
                LLog.d(TAG, "initDapInfo: fail", e)
                break
            }
        }
    }

    private fun initLateReporters() {
        initReportersInRange(4, 16)
    }

    /**
     * Called only at the end of initReporters. On the first true from mainActReady, which may
     * already be set, it starts one consumer on GlobalScope's default dispatcher.
     */
    private fun reportUnreportedFuncsOnReady() {
        CoroutineScope(Dispatchers.Main).launch {
            mainActReady.observeForever(object : Observer<Boolean> {
                override fun onChanged(t: Boolean) {
                    if (t == true) {
                        GlobalScope.launch {
                            // Iterating suspends on each receive; the channel is not closed
                            // anywhere in this file, so the loop keeps running for the life of the
                            // process.
                            for (reportFunction in reportChannel) {
                                try {
                                    reportFunction.invoke()
                                } catch (e: Exception) {
                                    LLog.d(TAG, "reportUnReportFuncs: fail $e")
                                }
                            }
                        }
                        mainActReady.removeObserver(this)
                    }
                }
            })
        }
    }

    /**
     * 上报方法，如果在初始化未完成前调用则等待初始化完成，调用上报
     */
    fun sendReport(reportFunction: ReportFunction) {
        // The try only covers starting the coroutine; a failure inside send happens later in that
        // coroutine and is not caught here.
        try {
            CoroutineScope(Dispatchers.IO).launch {
                LLog.d(TAG, "send: ")
                reportChannel.send(reportFunction)
            }
        } catch (e: Exception) {
            LLog.d(TAG, "send: fail", e)
        }
    }

    /**
     * postValue can be called from any thread; observers get the value on the main thread.
     */
    val mainActReady = MutableLiveData<Boolean>()
    private val reportersReady = MutableLiveData<Boolean>()

    /**
     * 初始化reporter，各环境获取的参数如下
     * 1、国内主进程
     *      ipv6,dap信息
     * 2、国内非主进程
     *      oaid,ipv6,dap信息
     * 3、海外包，获取fireBaseId
     *
     */
    fun initReporters() {
        LLog.d(TAG, "initReporters begin")
        try {
            // The try only covers the launch call; exceptions thrown inside the coroutine do not
            // reach this catch.
            GlobalScope.launch {
                val initParamsJob = async {
                    // The result is Unit if initParams finished within 2000 ms and null if it
                    // timed out. For example, a Firebase callback that arrives after 3 s logs
                    // "success = null", and reporter 2 is still set up after the 2 s.
                    val success = withTimeoutOrNull(2000) {
                        initParams()
                    }
                    LLog.d(TAG, "success = $success")
                    initAppsFlyerAndAdjust()
                }

                val lateInitJob = async {
                    initLateReporters()
                }

                // Readiness is posted only after both jobs end, so the observers never see
                // reporters that are only partly set up.
                lateInitJob.await()
                initParamsJob.await()

                reportersReady.postValue(true)
                LLog.d(TAG, "initReporters end")

                // Reports sent earlier stay in their suspended senders until this consumer starts
                // and mainActReady is true.
                reportUnreportedFuncsOnReady()
            }

        } catch (e: Exception) {
            LLog.reportErrorLog(TAG, "initReportersWithTimeout: fail $e")
        }
    }

    /**
     * 标记主Activity已创建，之后开始发送排队的上报
     */
    fun notifyMainActCreated() {
        mainActReady.postValue(true)
    }
}
