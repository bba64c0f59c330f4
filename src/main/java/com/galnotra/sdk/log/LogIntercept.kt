/*
 * Masks token values in log messages before XLog prints them. intercept looks for the key
 * "appToken" first, then "app_token", and rebuilds the item with every character after the first
 * match replaced by stars; reject never drops an item.
 */
package com.galnotra.sdk.log

import com.elvishew.xlog.LogItem
import com.elvishew.xlog.interceptor.AbstractFilterInterceptor

class LogIntercept: AbstractFilterInterceptor() {
    /**
     * Only the first key found is handled, so a message holding both keys is masked only after
     * "appToken". A null item yields an empty item with level Int.MIN_VALUE.
     */
    override fun intercept(log: LogItem?): LogItem? {
        if (log != null && log.msg != null && log.msg.contains("appToken")) {
            log.msg.replaceAfterSubstring("appToken")
            return LogItem(log.level, log.tag, log.msg.replaceAfterSubstring("appToken"))
        }
        if (log != null && log.msg != null && log.msg.contains("app_token")) {
            log.msg.replaceAfterSubstring("app_token")
            return LogItem(log.level, log.tag, log.msg.replaceAfterSubstring("app_token"))
        }
        return log ?: LogItem(Int.MIN_VALUE, "", "")
    }

    /**
     * Returning false keeps every item, so this filter only rewrites messages.
     */
    override fun reject(log: LogItem?): Boolean = false

    // Masks every character following the first occurrence of the substring
    private fun String.replaceAfterSubstring(substring: String): String {
        return try {
            val index = this.indexOf(substring)
            if (index != -1) {
                val start = index + substring.length
                // The separator is masked too: "appToken=12345678901"
                // becomes "appToken************". The tail is masked up to the end.
                val end = this.length
                val builder = StringBuilder(this)
                for (i in start until end) {
                    builder[i] = '*'
                }
                builder.toString()
            } else {
                this
            }
        } catch (e: Exception) {
            this
        }
    }
}
