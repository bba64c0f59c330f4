/*
 * Holds SLS reports until SDK init finishes. send runs a report at once after init, or queues it
 * before init. Reading unReportFuncs marks init as finished and hands the queued reports to the
 * caller to run.
 */
package com.galnotra.sdk.logalihelper.helper

import com.galnotra.sdk.logalihelper.logInterface.SLSReportFunction

/**
 * SDK 初始化完成前的上报先排队；初始化完成时 [notifyInitFinishReports] 取走排队的上报并执行，
 * 之后的上报立即执行
 */
object SLSReportStrategy {

    private val pending = ArrayList<SLSReportFunction>()

    @Volatile
    private var initFinished = false

    fun send(function: SLSReportFunction) {
        if (initFinished) {
            function.invoke()
            return
        }
        // The check is repeated inside the lock so that no report is queued after unReportFuncs
        // has drained the list, where it would never run.
        synchronized(pending) {
            if (!initFinished) {
                pending.add(function)
                return
            }
        }
        function.invoke()
    }

    /**
     * 尚未执行的上报；读取即视为初始化完成，排队清空
     */
    val unReportFuncs: Iterable<SLSReportFunction>
        get() = synchronized(pending) {
            initFinished = true
            val list = ArrayList(pending)
            pending.clear()
            list
        }
}
