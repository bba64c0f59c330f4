/*
 * Declares the diagnosis API. It has identity and configuration setters, a validity check, and
 * families of overloaded DNS, HTTP, ping, TCP-ping, MTR and tag probes. Each probe reports through
 * an optional LLHNetworkDiagnosisCallback. Overloads add parameters step by step, so the shorter
 * forms leave the remaining values to the implementation. TCP-ping settings can also be bundled
 * into a TCPPingRequest built through its Builder.
 */
package com.galnotra.sdk.llhdiagnosis

import android.content.Context

interface IDiagnosis  {

    /**
     * Parameter bundle for one TCP ping. Unset fields fall back to domain null, port 0, maxTimes
     * 10, timeout 2000 and no payload. As a data class it compares by value and supports copy.
     */
    data class TCPPingRequest(
        val domain: String? = null,
        val port: Int = 0,
        val maxTimes: Int = 10,
        val timeout: Int = 2000,
        val payload: String? = null
    ) {
        /**
         * Mutable builder whose starting values mirror the constructor defaults, so build() on a
         * fresh builder equals TCPPingRequest(). Each setter returns the same builder through
         * apply, which allows chained calls. setDomain takes a non-null String, while setPayload
         * accepts null to clear the payload.
         */
        class Builder {
            private var domain: String? = null
            private var port: Int = 0
            private var maxTimes: Int = 10
            private var timeout: Int = 2000
            private var payload: String? = null

            fun setDomain(domain: String) = apply {
                this.domain = domain
            }

            fun setPort(port: Int) = apply {
                this.port = port
            }

            fun setMaxTimes(maxTimes: Int) = apply {
                this.maxTimes = maxTimes
            }

            fun setTimeout(timeout: Int) = apply {
                this.timeout = timeout
            }

            fun setPayload(payload: String?) = apply {
                this.payload = payload
            }

            /**
             * Snapshots the current fields into read-only properties, so later setter calls do not
             * change a request that is already built.
             */
            fun build(): TCPPingRequest {
                return TCPPingRequest(
                    domain = domain,
                    port = port,
                    maxTimes = maxTimes,
                    timeout = timeout,
                    payload = payload
                )
            }
        }
    }

    fun setPolicyDomain(domain: String?)

    fun getUtdid(context: Context?): String?

    fun setUtdid(context: Context?, deviceId: String?)

    fun setUserInfo(userInfo: LLHDiagnosisUserInfo)

    fun updateExtensions(extension: Map<String, String>?)

    /**
     * Deprecated, so callers get a compile warning carrying the removal notice.
     */
    @Deprecated("func deprecated, please remove.")
    fun init(
        context: Context?,
        llhDiagnosisCredential: LLHDiagnosisCredential?,
        llhDiagnosisConfiguration: LLHDiagnosisConfiguration?
    )

    fun isValid(): Boolean

    fun setMultiplePortsDetect(enable : Boolean)

    fun dns(domain: String?, callback: LLHNetworkDiagnosisCallback?)

    fun dns(nameServer: String?, domain: String?, callback: LLHNetworkDiagnosisCallback?)

    fun dns(
        nameServer: String?,
        domain: String?,
        type: String?,
        callback: LLHNetworkDiagnosisCallback?
    )

    fun dns(
        nameServer: String?,
        domain: String?,
        type: String?,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    fun http(url: String?, callback: LLHNetworkDiagnosisCallback?)

    fun ping(domain: String?, callback: LLHNetworkDiagnosisCallback?)

    fun ping(domain: String?, size: Int, callback: LLHNetworkDiagnosisCallback?)

    fun ping(
        domain: String?,
        maxTimes: Int,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    fun ping(
        domain: String?,
        size: Int,
        maxTimes: Int,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    fun tcpPing(domain: String?, port: Int, callback: LLHNetworkDiagnosisCallback?)

    fun tcpPing(
        domain: String?,
        port: Int,
        maxTimes: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    fun tcpPing(
        domain: String?,
        port: Int,
        maxTimes: Int,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    /**
     * Request-object form of tcpPing; unlike the positional overloads, it also carries an optional
     * payload.
     */
    fun tcpPing(
        request: IDiagnosis.TCPPingRequest,
        callback: LLHNetworkDiagnosisCallback?
    )

    fun mtr(domain: String?, callback: LLHNetworkDiagnosisCallback?)

    fun mtr(domain: String?, maxTTL: Int, callback: LLHNetworkDiagnosisCallback?)

    fun mtr(
        domain: String?,
        maxTTL: Int,
        maxPaths: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    fun mtr(
        domain: String?,
        maxTTL: Int,
        maxPaths: Int,
        maxTimes: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    fun mtr(
        domain: String?,
        maxTTL: Int,
        maxPaths: Int,
        maxTimes: Int,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    fun mtr(
        domain: String?,
        protocol: MtrProtocol,
        callback: LLHNetworkDiagnosisCallback?
    )

    /**
     * Widest mtr overload. MtrProtocol picks ALL, ICMP or UDP probing, and the other overloads
     * omit some of these values.
     */
    fun mtr(
        domain: String?,
        maxTTL: Int,
        maxPaths: Int,
        maxTimes: Int,
        protocol: MtrProtocol,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    fun tag(tag: String, callback: LLHNetworkDiagnosisCallback?)
}
