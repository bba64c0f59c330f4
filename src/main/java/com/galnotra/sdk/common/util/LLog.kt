/*
 * A static logging facade that fans each call out to two sinks, the offline log service and the
 * console, with debug switching delegated to Console. Both sinks are looked up on every access
 * through getters, so no instance is held here. Null messages become empty strings. Variants
 * taking a Throwable send the offline log only its toString, while the console receives the
 * Throwable itself. The report and upload helpers mostly reduce to d or e calls. Only
 * uploadLogWithRootParams reaches the log reporter, and reportException adds device identifiers
 * and a FATAL level in the offline log.
 */
package com.galnotra.sdk.common.util

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.Console
import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.common.constant.LLHLogLevel
import com.galnotra.sdk.common.offline.log.XLogFactory
import com.galnotra.sdk.common.offline.log.XLogService
import com.galnotra.sdk.exception.LLHOfflineLogExceptionLevel
import java.io.PrintWriter
import java.io.StringWriter
import java.util.HashMap
import org.json.JSONObject

object LLog {

    private var LOG_LEVEL_ERROR = 1
    private var LOG_LEVEL_TRACE = 2
    private var LOG_LEVEL_TRACE_DEBUG = 3

    /**
     * This is a getter, not a stored value, so XLogFactory.instance is read on every log call.
     */
    private val offlineLogService: XLogService
        get() = XLogFactory.instance

    private val logReporter: LogReporter
        get() = LogReporterFactory.getInstance()

    /**
     * From Kotlin, a call with only the flag resolves to the one-argument overload below; both
     * paths end with VERBOSE.
     */
    @JvmStatic
    fun setDebug(debug: Boolean, level: LLHLogLevel = LLHLogLevel.VERBOSE) {
        Console.setDebug(debug, level)
    }

    @JvmStatic
    fun setDebug(debug: Boolean) {
        setDebug(debug, LLHLogLevel.VERBOSE)
    }

    @JvmStatic
    fun getDebug(): Boolean {
        return Console.isDebug()
    }

    @JvmStatic
    fun d(msg: String?) {
        // Writes to the console only, with an empty tag; nothing reaches the offline log.
        Console.d("", msg ?: "")
    }

    @JvmStatic
    fun v(tag: String, msg: String?) {
        offlineLogService.v(tag, msg ?: "")
        Console.v(tag, msg ?: "")
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        offlineLogService.d(tag, msg ?: "")
        Console.d(tag, msg ?: "")
    }

    @JvmStatic
    fun d(tag: String, msg: String, tr: Throwable) {
        // The offline log receives the throwable's toString, not its stack trace.
        offlineLogService.d(tag, "msg = $msg, tr = $tr")

        Console.d(tag, msg, tr)
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        offlineLogService.i(tag, msg ?: "")
        Console.i(tag, msg ?: "")
    }

    @JvmStatic
    fun i(tag: String, msg: String?, tr: Throwable?) {
        offlineLogService.i(tag, "msg = $msg, tr = $tr")
        Console.i(tag, msg ?: "", tr)
    }

    @JvmStatic
    fun w(tag: String, msg: String?) {
        offlineLogService.w(tag, msg ?: "")
        Console.w(tag, msg ?: "")
    }

    @JvmStatic
    fun w(tag: String, msg: String?, tr: Throwable?) {
        offlineLogService.w(tag, "msg = $msg, tr = $tr")
        Console.w(tag, msg ?: "", tr)
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        offlineLogService.e(tag, msg ?: "")
        Console.e(tag, msg ?: "")
    }

    @JvmStatic
    fun e(tag: String, msg: String?, tr: Throwable?) {
        offlineLogService.e(tag, "msg = $msg, tr = $tr")
        Console.e(tag, msg ?: "", tr)
    }

    @JvmStatic
    fun re(tag: String, msg: String?) {
        // re and reportErrorLog add nothing beyond e.
        e(tag, msg ?: "")
    }

    @JvmStatic
    fun re(tag: String, msg: String, tr: Throwable) {
        e(tag, msg, tr)
    }

    @JvmStatic
    fun reportErrorLog(tag: String, msg: String?) {
        // Like re(): an error line in the offline log and the console.
        e(tag, msg ?: "")
    }

    @JvmStatic
    fun reportTraceLog(eventName: String?, logInfo: String?) {
        reportTraceLog(eventName, "", logInfo)
    }

    @JvmStatic
    fun reportTraceLog(eventName: String?, eventModuleName: String?, logInfo: String?) {
        // Written at debug level with an empty tag; the two-argument overload passes an empty
        // module name.
        d("", "$eventName, eventModuleName = $eventModuleName, logInfo = $logInfo")
    }

    @JvmStatic
    fun reportTraceDebugLog(eventName: String?, logInfo: String?) {
        // eventName becomes the tag, with null mapped to an empty string.
        d(eventName ?: "", logInfo ?: "")
    }

    @JvmStatic
    fun uploadLogWithRootNewFormat(
        message: String?,
        logLevel: String?,
        tag: String?,
        logParameters: HashMap<String, String>?
    ) {
        // logLevel is not included, and the entry always goes out at debug level.
        d("", "message = $message, tag = $tag, params = $logParameters")
    }

    @JvmStatic
    fun uploadLogWithRootParams(
        eventName: String?,
        eventModuleName: String?,
        logParameters: HashMap<String, String?>?,
        toErrorLogStore: Boolean
    ) {
        // Goes straight to the reporter instance, skipping both the offline log and the console.
        LogReporterFactory.getInstance().uploadLogWithRootParams(eventName, eventModuleName, logParameters, toErrorLogStore)
    }

    /**
     * 上报三方 Error 错误，这里只记录本地 Log
     */
    @JvmStatic
    fun reportThirdErrorLog(plat: String, code: String, errMsg: String?) {
        try {
            val map = HashMap<String, String>()
            map["service_plat"] = plat
            map["service_res_code"] = code
            // org.json drops a null value, so a null errMsg yields an empty JSON object here.
            map["custom_content"] = JSONObject().put("errorMsg", errMsg).toString()

            // The map is only logged at debug level with an empty tag.
            d("", "reportThirdErrorLog: $map")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Report exceptional information to the offline log. Also writes to the console.
     *
     * @param tag tag of log.
     * @param content content of information, usually is what kind of error it is.
     */
    @JvmStatic
    fun reportException(tag: String, module: String?, content: String?) {
        try {
            // A null content still appears as the text null, because Kotlin string concatenation
            // renders it that way; the console line below omits the device identifiers.
            offlineLogService.reportException(
                tag, LLHOfflineLogExceptionLevel.FATAL, module, content +
                        ". AndroidId = ${DeviceUtils.getAndroidId(SDKConfig.context)}" +
                        ", GoogleAdId = ${DeviceUtils.getGoogleAdId(SDKConfig.context)}"
            )
            Console.e(tag, content ?: "")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Report exceptional information with the stack trace of [tr] appended to the content.
     *
     * @param tag tag of log.
     * @param content content of information, usually is what kind of error it is.
     */
    @JvmStatic
    fun reportException(tag: String, module: String?, content: String? = "", tr: Throwable?) {
        try {
            val sw = StringWriter()
            // A null tr leaves the writer empty, so the content is sent with only a trailing space
            // added.
            tr?.printStackTrace(PrintWriter(sw))

            reportException(tag, module, "$content $sw")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
