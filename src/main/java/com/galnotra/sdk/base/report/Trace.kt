package com.galnotra.sdk.base.report

import com.galnotra.sdk.base.log.LogReporterFactory
import java.util.HashMap

/**
 * One funnel step: module and action name plus attributes, uploaded as one log entry by report().
 * Cross-market steps go to the root log store shared by all markets.
 */
class Trace internal constructor(
    private val module: String,
    private val action: String,
    private val crossMarket: Boolean
) {
    private val attributes = HashMap<String, String>()

    fun putAttribute(key: String, value: String): Trace {
        synchronized(attributes) {
            attributes[key] = value
        }
        return this
    }

    fun report() {
        val params = synchronized(attributes) { HashMap(attributes) }
        val reporter = LogReporterFactory.getInstance()
        if (crossMarket) {
            reporter.uploadLogWithRootParams(action, module, params, false)
        } else {
            reporter.uploadLogWithParams(action, module, params, false)
        }
    }
}

/**
 * Starts funnel steps.
 */
object FunnelTrace {
    @JvmStatic
    fun newAction(module: String, action: String): Trace = Trace(module, action, false)

    @JvmStatic
    fun newCrossMarketAction(module: String, action: String): Trace = Trace(module, action, true)
}
