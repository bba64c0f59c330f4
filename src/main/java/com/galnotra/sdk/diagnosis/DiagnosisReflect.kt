/*
 * Resolves the module's Kotlin object once, lazily, and calls its methods by name through
 * reflection, logging and swallowing any failure. A failed lookup stays null for the rest of the
 * process. mtr and http both go through call, which wraps the Kotlin callback in a dynamic proxy
 * that implements the module's callback interface.
 */
package com.galnotra.sdk.diagnosis

import com.galnotra.sdk.common.util.LLog
import java.lang.reflect.Proxy

/**
 * Reaches the optional network-diagnosis module (com.galnotra.sdk.llhdiagnosis.LLHNetworkDiagnosis)
 * by reflection, so callers work when that module is not in the build: every call then does
 * nothing and [runWhenValid] answers false.
 */
object DiagnosisReflect {
    private const val TAG = "DiagnosisReflect"
    private const val DIAGNOSIS_CLASS = "com.galnotra.sdk.llhdiagnosis.LLHNetworkDiagnosis"
    private const val CALLBACK_CLASS = "com.galnotra.sdk.llhdiagnosis.LLHNetworkDiagnosisCallback"

    private val diagnosis: Any? by lazy {
        // A Kotlin object exposes its singleton as the static INSTANCE field, so get(null) reads
        // it without a receiver.
        runCatching { Class.forName(DIAGNOSIS_CLASS).getField("INSTANCE").get(null) }
            .onFailure { LLog.d(TAG, "diagnosis module absent: $it") }
            .getOrNull()
    }

    private val callbackClass: Class<*>? by lazy { runCatching { Class.forName(CALLBACK_CLASS) }.getOrNull() }

    /**
     * Hands [action] to the module, which runs it once diagnosis is ready (at once if it is).
     * False when the module is absent.
     */
    fun runWhenValid(key: String, action: () -> Unit): Boolean {
        val target = diagnosis ?: return false
        return runCatching {
            // The method is looked up on every call, and the lambda is wrapped as a Runnable to
            // match the reflected signature.
            target.javaClass.getMethod("runWhenValid", String::class.java, Runnable::class.java)
                .invoke(target, key, Runnable { action() })
            true
        }.onFailure { LLog.w(TAG, "runWhenValid failed", it) }.getOrDefault(false)
    }

    fun cancelPending(key: String) {
        val target = diagnosis ?: return
        runCatching {
            target.javaClass.getMethod("cancelPending", String::class.java).invoke(target, key)
        }.onFailure { LLog.w(TAG, "cancelPending failed", it) }
    }

    fun mtr(url: String, callback: (type: String, ret: String) -> Unit) = call("mtr", url, callback)

    fun http(url: String, callback: (type: String, ret: String) -> Unit) = call("http", url, callback)

    private fun call(method: String, url: String, callback: (String, String) -> Unit) {
        val target = diagnosis ?: return
        // Both the module and its callback interface must load, or the callback is never invoked.
        val cbClass = callbackClass ?: return
        runCatching {
            // The proxy answers the Object methods itself because returning null where a primitive
            // is expected would throw.
            val proxy = Proxy.newProxyInstance(cbClass.classLoader, arrayOf(cbClass)) { self, m, args ->
                when (m.name) {
                    "onComplete" -> {
                        // Missing or null arguments become empty strings, so onComplete("mtr",
                        // null) calls callback("mtr", "").
                        callback(args?.getOrNull(0)?.toString().orEmpty(), args?.getOrNull(1)?.toString().orEmpty())
                        null
                    }
                    "hashCode" -> System.identityHashCode(self)
                    "equals" -> self === args?.getOrNull(0)
                    "toString" -> "DiagnosisReflect.callback"
                    else -> null
                }
            }
            target.javaClass.getMethod(method, String::class.java, cbClass).invoke(target, url, proxy)
        }.onFailure { LLog.w(TAG, "$method failed", it) }
    }
}
