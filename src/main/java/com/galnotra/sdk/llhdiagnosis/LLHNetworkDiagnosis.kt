/*
 * Wraps the SLS Android SDK's network diagnosis behind the IDiagnosis interface as a single
 * process-wide object. Setup goes through preInit or initialize, usually driven by
 * refreshCredentials, which builds credentials from an SLSCallbackInfo and picks the path from the
 * agree flag. After either path succeeds, isValid turns true and readyGate is marked ready for
 * keyed actions handed in through runWhenValid. Each full probe method (http, tag, ping, tcpPing,
 * mtr, dns) first checks isValid and answers the callback at once with an error text if setup is
 * missing; otherwise it forwards to NetworkDiagnosis and relays a type value and the result text.
 * Credential refreshes after a successful initialize only swap keys through
 * SLSAndroid.setCredentials.
 */
package com.galnotra.sdk.llhdiagnosis

import android.content.Context
import com.alibaba.netspeed.network.Utils
import com.aliyun.sls.android.core.SLSAndroid
import com.aliyun.sls.android.core.configuration.Credentials
import com.aliyun.sls.android.core.configuration.UserInfo
import com.aliyun.sls.android.core.utdid.Utdid
import com.aliyun.sls.android.network_diagnosis.INetworkDiagnosis
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis
import com.aliyun.sls.android.producer.LogProducerResult
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.sls.SlsTokenService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.sls.RefreshType
import com.galnotra.sdk.sls.SLSCallbackInfo
import java.util.concurrent.atomic.AtomicBoolean

object LLHNetworkDiagnosis : IDiagnosis {

    /**
     * Flipped once by compareAndSet in refreshCredentials, so the credentials callback is
     * registered at most one time per process, even if refreshCredentials runs again on another
     * thread or after a failed setup.
     */
    private val hasRegister = AtomicBoolean(false)

    /**
     * Set only after SLSAndroid.initialize returns without throwing, and never reset; it decides
     * which branch refreshCredentials takes. Volatile so a write on one thread is seen by probes
     * and refreshes on others.
     */
    @Volatile
    private var isInit = false

    /**
     * Set inside the configuration block given to SLSAndroid.preInit, so it becomes true only when
     * the SDK runs that block; nothing in this object resets it.
     */
    @Volatile
    private var isPreInit: Boolean = false

    // preInit 或 initialize 生效后打开，执行所有排队等待诊断工具的操作
    private val readyGate = PendingActionGate()

    /**
     * True after either setup path; every full probe method checks this first and reports an error
     * to the callback instead of calling NetworkDiagnosis.
     */
    override fun isValid(): Boolean {
        return isPreInit || isInit
    }

    /**
     * Hands key and action to readyGate.runOrEnqueue; whether the action runs now or later depends
     * on whether preInit or initialize has already called markReady. The key is what cancelPending
     * uses to find the entry.
     */
    fun runWhenValid(key: String, action: Runnable) {
        LLog.d(TAG, "runWhenValid: key = $key, ready = ${readyGate.isReady}")
        readyGate.runOrEnqueue(key, action)
    }

    /**
     * Logs only when readyGate.cancel returns true; when it reports false nothing is logged.
     */
    fun cancelPending(key: String) {
        if (readyGate.cancel(key)) {
            LLog.d(TAG, "cancelPending: key = $key")
        }
    }

    /**
     * Setup path used when agree is false. It has no try/catch, so an exception from
     * SLSAndroid.preInit reaches the caller and leaves the gate closed. A null context or
     * credential only logs and returns, leaving isValid unchanged.
     */
    internal fun preInit(
        context: Context?,
        llhDiagnosisCredential: LLHDiagnosisCredential?,
        llhDiagnosisConfiguration: LLHDiagnosisConfiguration?
    ) {
        if (context == null || llhDiagnosisCredential == null) {
            LLog.e(TAG, "init: params null")
            return
        }
        LLog.d(TAG, "preInit start")
        // Copies each field of the caller's credential into the SDK's network-diagnosis
        // credentials; extension entries are added with putAll into the map the new Credentials
        // already holds.
        val credentials = Credentials().also {
            val networkDiagnosisCredentials = it.networkDiagnosisCredentials
            networkDiagnosisCredentials.extension.putAll(llhDiagnosisCredential.extension)
            networkDiagnosisCredentials.endpoint = llhDiagnosisCredential.endPoint
            networkDiagnosisCredentials.project = llhDiagnosisCredential.project
            networkDiagnosisCredentials.accessKeyId = llhDiagnosisCredential.accessKeyId
            networkDiagnosisCredentials.accessKeySecret = llhDiagnosisCredential.accessKeySecret
            networkDiagnosisCredentials.securityToken = llhDiagnosisCredential.securityToken
            it.networkDiagnosisCredentials.secretKey = llhDiagnosisCredential.secretKey
        }
        SLSAndroid.preInit(context, credentials) {
            isPreInit = true
            // The three enable flags receive the configuration's values as they are, so with a
            // null configuration they are set to null, while debuggable falls back to false.
            it.enableNetworkDiagnosis = llhDiagnosisConfiguration?.networkDiagnosis
            it.enableBlockDetection = llhDiagnosisConfiguration?.blockDetection
            it.enableCrashReporter = llhDiagnosisConfiguration?.crashReporter
            it.debuggable = llhDiagnosisConfiguration?.debuggable ?: false
            // User info is attached only when the configuration carries one; each ext entry is
            // copied through addExt.
            llhDiagnosisConfiguration?.userInfo?.let { diagnosisUserInfo ->
                val userInfo = UserInfo()
                userInfo.uid = diagnosisUserInfo.uid
                userInfo.channel = diagnosisUserInfo.channel
                for ((key, value) in diagnosisUserInfo.ext) {
                    userInfo.addExt(key, value)
                }
                it.userInfo = userInfo
            }
        }
        // preInit 生效后放行排队中的操作
        if (isValid()) {
            // Reached only if isValid is true right after SLSAndroid.preInit returns, meaning its
            // configuration block has already set isPreInit or an earlier initialize set isInit.
            readyGate.markReady()
        }
    }

    /**
     * Kept for the IDiagnosis contract but does nothing beyond a warning; setup must go through
     * preInit or initialize.
     */
    @Deprecated("func deprecated, please remove.")
    override fun init(
        context: Context?,
        llhDiagnosisCredential: LLHDiagnosisCredential?,
        llhDiagnosisConfiguration: LLHDiagnosisConfiguration?
    ) {
        LLog.w(TAG, "init: func deprecated")
    }

    /**
     * Setup path used when agree is true; builds the same credentials and configuration as
     * preInit. Any Exception from building or from SLSAndroid.initialize is logged, isInit stays
     * false and the gate is not marked ready, so the next refreshCredentials tries the setup
     * branch again.
     */
    internal fun initialize(
        context: Context?,
        llhDiagnosisCredential: LLHDiagnosisCredential?,
        llhDiagnosisConfiguration: LLHDiagnosisConfiguration?
    ) {
        if (context == null || llhDiagnosisCredential == null) {
            LLog.e(TAG, "init: params null")
            return
        }
        try {
            LLog.d(TAG, "init start")
            val credentials = Credentials().also {
                val networkDiagnosisCredentials = it.networkDiagnosisCredentials
                networkDiagnosisCredentials.extension.putAll(llhDiagnosisCredential.extension)
                networkDiagnosisCredentials.endpoint = llhDiagnosisCredential.endPoint
                networkDiagnosisCredentials.project = llhDiagnosisCredential.project
                networkDiagnosisCredentials.accessKeyId = llhDiagnosisCredential.accessKeyId
                networkDiagnosisCredentials.accessKeySecret = llhDiagnosisCredential.accessKeySecret
                networkDiagnosisCredentials.securityToken = llhDiagnosisCredential.securityToken
                it.networkDiagnosisCredentials.secretKey = llhDiagnosisCredential.secretKey
            }
            LLog.d(TAG, "init: uid = ${llhDiagnosisConfiguration?.userInfo?.uid}, channel = ${llhDiagnosisConfiguration?.userInfo?.channel}")
            SLSAndroid.initialize(context, credentials) {
                it.enableNetworkDiagnosis = llhDiagnosisConfiguration?.networkDiagnosis
                it.enableBlockDetection = llhDiagnosisConfiguration?.blockDetection
                it.enableCrashReporter = llhDiagnosisConfiguration?.crashReporter
                it.debuggable = llhDiagnosisConfiguration?.debuggable ?: false
                llhDiagnosisConfiguration?.userInfo?.let { diagnosisUserInfo ->
                    val userInfo = UserInfo()
                    userInfo.uid = diagnosisUserInfo.uid
                    userInfo.channel = diagnosisUserInfo.channel
                    for ((key, value) in diagnosisUserInfo.ext) {
                        userInfo.addExt(key, value)
                    }
                    it.userInfo = userInfo
                }
            }
            // Set only after initialize returned, so refreshCredentials moves to its
            // setCredentials branch only once the SDK accepted the configuration.
            isInit = true
            LLog.d(TAG, "init end")
            // init 生效后放行排队中的操作
            readyGate.markReady()
        } catch (e : Exception){
            LLog.e(TAG, "$e")
        }
    }

    /**
     * Entry point for new token data. Until initialize has succeeded it performs setup; after that
     * it only swaps keys. A preInit run does not set isInit, so with agree false every refresh
     * repeats the setup branch, and a later call with agree true moves on to initialize.
     */
    internal fun refreshCredentials(
        info: SLSCallbackInfo,
        agree: Boolean
    ) {
        LLog.d(TAG, "refreshCredentials isInit = $isInit, agree = $agree")
        if (!isInit) {
            // 诊断工具还未执行过 init 的情况处理
            if (info.ipa_project.isNullOrBlank()
                || info.ipa_secret_key.isNullOrBlank()
                || info.ipa_endpoint.isNullOrBlank()
                || info.accessKeySecret.isNullOrBlank()
                || info.accessKeyId.isNullOrBlank()) {
                LLog.e(TAG, "refreshCredentials: params null")
                return
            }
            // The !! operators cannot throw here because the check above returned on any null or
            // blank value; securityToken is copied separately since it may be null.
            val credential = LLHDiagnosisCredential(
                project = info.ipa_project!!,
                secretKey = info.ipa_secret_key!!,
                endPoint = info.ipa_endpoint!!,
                accessKeyId = info.accessKeyId!!,
                accessKeySecret = info.accessKeySecret!!
            )
            credential.securityToken = info.securityToken
            // uid and channel start empty; setUserInfo can replace them later.
            val userInfo = LLHDiagnosisUserInfo().apply {
                uid = ""
                channel = ""
            }
            val configuration = LLHDiagnosisConfiguration(userInfo)
            if (agree) {
                // 已同意则走完整 initialize
                initialize(SDKConfig.context, credential, configuration)
            } else {
                // 否则只走 preInit
                preInit(SDKConfig.context, credential, configuration)
            }

            // 凭证回调只注册一次
            if (hasRegister.compareAndSet(false, true)) {
                LLog.d(TAG, "registerCredentialsCallback")
                // Registration happens after the setup call whatever its outcome. When the SDK
                // reports an unauthorized send or invalid parameters for any feature, a passive
                // token refresh is requested from the biz_sls SlsTokenService; if no such service
                // is found the ?. call skips the request.
                SLSAndroid.registerCredentialsCallback { feature, result ->
                    if (LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED == result
                        || LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID == result
                    ) {
                        LLog.e(TAG, "registerCredentialsCallback: $feature, $result")
                        ServiceManager.getInstance()
                            .get(SlsTokenService::class.java, "biz_sls")
                            ?.requestSlsToken(RefreshType.PASSIVE_REFRESH)
                    }
                }
            }

        } else {
            // 诊断工具已经 init 过的情况处理
            try {
                // Only the top-level accessKeyId, accessKeySecret and securityToken are set here,
                // with no blank check; endpoint, project and secret key from the first setup are
                // not passed again. Any Throwable from setCredentials is logged and swallowed.
                val credentials = Credentials().also { tem ->
                    tem.accessKeyId = info.accessKeyId
                    tem.accessKeySecret = info.accessKeySecret
                    tem.securityToken = info.securityToken
                }
                SLSAndroid.setCredentials(credentials)
                LLog.d(TAG, "refreshCredentials done")
            } catch (e : Throwable) {
                LLog.e(TAG, "refreshCredentials error", e)
            }
        }
    }

    /**
     * Applies at once with no isValid check; ext entries are copied one by one through addExt.
     */
    override fun setUserInfo(diagnosisUserInfo: LLHDiagnosisUserInfo) {
        val userInfo = UserInfo()
        userInfo.uid = diagnosisUserInfo.uid
        userInfo.channel = diagnosisUserInfo.channel
        for ((key, value) in diagnosisUserInfo.ext) {
            userInfo.addExt(key, value)
        }
        SLSAndroid.setUserInfo(userInfo)
    }

    /**
     * Without setup, the callback gets the HTTP type value and an error text synchronously before
     * returning. Otherwise the result arrives through the SDK callback; an exception from the http
     * call is printed with printStackTrace rather than LLog, and the callback is then not invoked.
     */
    override fun http(url: String?, callback: LLHNetworkDiagnosisCallback?) {
        LLog.d(TAG, "http: start $url, callback = $callback")
        if (!isValid()) {
            callback?.onComplete(
                INetworkDiagnosis.Type.HTTP.value,
                "please call preInit or init first."
            )
            return
        }
        try {
            NetworkDiagnosis.getInstance().http(url) { type, ret ->
                LLog.d(TAG, "http: type = $type, ret = $ret")
                callback?.onComplete(type.value, ret)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only it.content is passed to the callback; it.error is logged but not forwarded, so callers
     * see a failure only through the content text.
     */
    override fun tag(tag: String, callback: LLHNetworkDiagnosisCallback?) {
        LLog.d(TAG, "tag: start $tag")
        if (!isValid()) {
            callback?.onComplete(
                INetworkDiagnosis.Type.TAG.value,
                "please call preInit or init first."
            )
            return
        }
        try {
            NetworkDiagnosis.getInstance().tag(tag) {
                LLog.d(TAG, "tag: type = ${it.type}, ret = ${it.content}, error=${it.error}")
                callback?.onComplete(it.type.value, it.content)
            }
        } catch(e: Throwable) {
            LLog.e(TAG, "tag: error", e)
        }
    }

    /**
     * Default chain: ping(domain, cb) becomes ping(domain, 64, cb), then ping(domain, 64, 10,
     * 2000, cb), giving size 64, maxTimes 10 and timeout 2000.
     */
    override fun ping(domain: String?, callback: LLHNetworkDiagnosisCallback?) {
        ping(domain, 64, callback)
    }

    override fun ping(domain: String?, size: Int, callback: LLHNetworkDiagnosisCallback?) {
        ping(domain, size, 10, 2000, callback)
    }

    /**
     * This overload reads its two Ints as maxTimes and timeout and keeps size at 64, whereas the
     * single-Int overload above treats its Int as size.
     */
    override fun ping(domain: String?, maxTimes: Int, timeout: Int, callback: LLHNetworkDiagnosisCallback?) {
        ping(domain, 64, maxTimes, timeout, callback)
    }

    /**
     * An Exception from the SDK call is logged and the callback is not invoked in that case.
     */
    override fun ping(domain: String?, size: Int, maxTimes: Int, timeout: Int, callback: LLHNetworkDiagnosisCallback?) {
        LLog.d(TAG, "ping: start $domain")
        if (!isValid()) {
            callback?.onComplete(
                INetworkDiagnosis.Type.PING.value,
                "please call preInit or init first."
            )
            return
        }
        try {
            NetworkDiagnosis.getInstance().ping(domain, size, maxTimes, timeout) { type, ret ->
                LLog.d(TAG, "ping: type = $type, ret = $ret")
                callback?.onComplete(type.value, ret)
            }
        } catch (e: Exception) {
            LLog.e(TAG, "ping: error", e)
        }
    }

    /**
     * With only a port, the chain fills maxTimes 10 and then timeout 2000 before reaching the
     * request-based method.
     */
    override fun tcpPing(domain: String?, port: Int, callback: LLHNetworkDiagnosisCallback?) {
        tcpPing(domain, port, 10, callback)
    }

    override fun tcpPing(domain: String?, port: Int, maxTimes: Int, callback: LLHNetworkDiagnosisCallback?) {
        tcpPing(domain, port, maxTimes, 2000, callback)
    }

    /**
     * Wraps the arguments in an IDiagnosis.TCPPingRequest so every tcpPing overload reaches the
     * same request-based method.
     */
    override fun tcpPing(domain: String?, port: Int, maxTimes: Int, timeout: Int, callback: LLHNetworkDiagnosisCallback?) {
        val request = IDiagnosis.TCPPingRequest(domain, port, maxTimes, timeout)
        tcpPing(request, callback)
    }

    override fun tcpPing(request: IDiagnosis.TCPPingRequest, callback: LLHNetworkDiagnosisCallback?) {
        LLog.d(TAG, "tcpPing: start ${request.domain}")
        if (!isValid()) {
            callback?.onComplete(
                INetworkDiagnosis.Type.TCPPING.value,
                "please call preInit or init first."
            )
            return
        }
        try {
            // Fields are copied one by one into the SDK request; payload comes from the request,
            // and the overloads above build it from domain, port, maxTimes and timeout only.
            val tcpPingRequest = INetworkDiagnosis.TcpPingRequest()
            tcpPingRequest.domain = request.domain
            tcpPingRequest.port = request.port
            tcpPingRequest.maxTimes = request.maxTimes
            tcpPingRequest.timeout = request.timeout
            tcpPingRequest.payload = request.payload
            NetworkDiagnosis.getInstance().tcpPing(tcpPingRequest) {
                LLog.d(TAG, "tcpPing: type = ${INetworkDiagnosis.Type.TCPPING}, ret = ${it.content}")
                // The type passed on is always the TCPPING constant rather than a value read from
                // the SDK result.
                callback?.onComplete(INetworkDiagnosis.Type.TCPPING.value, it.content)
            }
        } catch(e: Throwable) {
            LLog.e(TAG, "tcpPing: error", e)
        }
    }

    /**
     * Defaults are maxTTL 30, maxPaths 1, maxTimes 10 and timeout 2000, each overload adding one
     * argument; for example mtr(d, 20, cb) ends as mtr(d, 20, 1, 10, 2000, cb).
     */
    override fun mtr(domain: String?, callback: LLHNetworkDiagnosisCallback?) {
        mtr(domain, 30, callback)
    }

    override fun mtr(domain: String?, maxTTL: Int, callback: LLHNetworkDiagnosisCallback?) {
        mtr(domain, maxTTL, 1, callback)
    }

    override fun mtr(domain: String?, maxTTL: Int, maxPaths: Int, callback: LLHNetworkDiagnosisCallback?) {
        mtr(domain, maxTTL, maxPaths, 10, callback)
    }

    override fun mtr(
        domain: String?,
        maxTTL: Int,
        maxPaths: Int,
        maxTimes: Int,
        callback: LLHNetworkDiagnosisCallback?
    ) {
        mtr(domain, maxTTL, maxPaths, maxTimes, 2000, callback)
    }

    override fun mtr(domain: String?, maxTTL: Int, maxPaths: Int, maxTimes: Int, timeout: Int, callback: LLHNetworkDiagnosisCallback?) {
        LLog.d(TAG, "mtr: start $domain, callback = $callback")
        if (!isValid()) {
            callback?.onComplete(
                INetworkDiagnosis.Type.MTR.value,
                "please call preInit or init first."
            )
            return
        }
        try {
            NetworkDiagnosis.getInstance().mtr(
                domain,
                maxTTL,
                maxPaths,
                maxTimes,
                timeout) { type, ret ->
                LLog.d(TAG, "mtr: type = $type, ret = $ret")
                callback?.onComplete(type.value, ret)
            }
        } catch (e: Exception) {
            LLog.e(TAG, "mtr: error", e)
        }
    }

    /**
     * Same defaults as the plain overloads, with the given protocol, routed to the request-based
     * variant.
     */
    override fun mtr(domain: String?, protocol: MtrProtocol, callback: LLHNetworkDiagnosisCallback?) {
        mtr(domain, 30, 1, 10, protocol, 2000, callback)
    }

    /**
     * This variant has no try/catch, so an exception from building or sending the request reaches
     * the caller.
     */
    override fun mtr(domain: String?, maxTTL: Int, maxPaths: Int, maxTimes: Int, protocol: MtrProtocol, timeout: Int, callback: LLHNetworkDiagnosisCallback?) {
        LLog.d(TAG, "mtr: start $domain, callback = $callback")
        if (!isValid()) {
            callback?.onComplete(
                INetworkDiagnosis.Type.MTR.value,
                "please call preInit or init first."
            )
            return
        }
        val request = INetworkDiagnosis.MtrRequest()
        request.domain = domain
        request.maxTTL = maxTTL
        request.maxPaths = maxPaths
        request.maxTimes = maxTimes
        // A protocol matching none of the three branches leaves request.protocol at whatever
        // MtrRequest() set.
        if (protocol == MtrProtocol.ALL) {
            request.protocol = INetworkDiagnosis.MtrRequest.Protocol.ALL
        } else if (protocol == MtrProtocol.ICMP) {
            request.protocol = INetworkDiagnosis.MtrRequest.Protocol.ICMP
        } else if (protocol == MtrProtocol.UDP) {
            request.protocol = INetworkDiagnosis.MtrRequest.Protocol.UDP
        }
        request.timeout = timeout
        NetworkDiagnosis.getInstance().mtr(request) {
            LLog.d(TAG, "mtr: type = ${it.type}, ret = ${it.content}")
            callback?.onComplete(it.type.value, it.content)
        }
    }

    /**
     * Defaults are nameServer null, record type A and timeout 2000; dns(d, cb) ends as dns(null,
     * d, A, 2000, cb).
     */
    override fun dns(domain: String?, callback: LLHNetworkDiagnosisCallback?) {
        dns(null, domain, callback)
    }

    override fun dns(nameServer: String?, domain: String?, callback: LLHNetworkDiagnosisCallback?) {
        dns(nameServer, domain, "A", callback)
    }

    override fun dns(
        nameServer: String?,
        domain: String?,
        type: String?,
        callback: LLHNetworkDiagnosisCallback?
    ) {
        dns(nameServer, domain, type, 2000, callback)
    }

    override fun dns(
        nameServer: String?,
        domain: String?,
        type: String?,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    ) {
        LLog.d(TAG, "dns: start $nameServer, $domain")
        if (!isValid()) {
            callback?.onComplete(
                INetworkDiagnosis.Type.DNS.value,
                "please call preInit or init first."
            )
            return
        }
        try {
            NetworkDiagnosis.getInstance().dns(
                nameServer,
                domain,
                type,
                timeout
            ) { resultType, ret ->
                LLog.d(TAG, "dns: type = $resultType, ret = $ret")
                callback?.onComplete(
                    resultType.value,
                    ret
                )
            }
        } catch (e: Exception) {
            LLog.e(TAG, "dns: error", e)
        }
    }

    /**
     * This setter, setPolicyDomain and updateExtensions skip the isValid check and call
     * NetworkDiagnosis directly.
     */
    override fun setMultiplePortsDetect(enable: Boolean) {
        NetworkDiagnosis.getInstance().setMultiplePortsDetect(enable)
    }

    /**
     * A null domain makes no call at all.
     */
    override fun setPolicyDomain(domain: String?) {
        domain?.let {
            NetworkDiagnosis.getInstance().setPolicyDomain(domain)
        }
    }

    /**
     * A null map is passed straight through; exceptions are printed and swallowed.
     */
    override fun updateExtensions(extension: Map<String, String>?) {
        try {
            NetworkDiagnosis.getInstance().updateExtensions(extension)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rejects a null context and a null or empty id. The id goes to both SLSAndroid and the
     * netspeed Utils; a throw from either is logged, and if SLSAndroid.setUtdid throws, Utils is
     * not updated.
     */
    override fun setUtdid(context: Context?, deviceId: String?) {
        if (context == null || deviceId.isNullOrEmpty()) {
           LLog.w(TAG, "setUtdid: params invalid")
            return
        }
        try {
            SLSAndroid.setUtdid(context, deviceId)
            Utils.setDeviceId(deviceId)
        } catch (e: Throwable) {
            LLog.e(TAG, "setUtdid: error", e)
        }
    }

    /**
     * Never returns null despite the nullable type: a null context, a null id from Utdid or an
     * exception all give an empty string.
     */
    override fun getUtdid(context: Context?): String? {
        if (context == null) {
            return ""
        }
        return try {
            Utdid.getInstance().getUtdid(context) ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Log tag shared by every message from this object.
     */
    private const val TAG = "LLHNetworkDiagnosis"
}
