/*
 * Checks stop at the first failure, so the message names only one problem. The order is the log
 * type, then each field in map iteration order, then the core event fields.
 */
package com.galnotra.sdk.track.sls

import com.galnotra.sdk.context.SDKContext

/**
 * 上报前校验（调试用）：事件名与字段名的格式、字段值长度，以及核心事件必须带的角色字段
 */
object SlsPretestManager {

    class Result(val passed: Boolean, val errorMessage: String?)

    private val NAME = Regex("[A-Za-z0-9_]+")
    private const val MAX_VALUE_LENGTH = 8192
    private val CORE_REQUIRED_FIELDS = listOf("open_id", "role_id", "server_id")

    @Suppress("UNUSED_PARAMETER")
    fun validate(context: SDKContext, logType: String, params: Map<String, String>): Result {
        // matches requires the whole string to fit the pattern, so an empty log type, or one with
        // a hyphen such as role-login, fails.
        if (!NAME.matches(logType)) {
            return Result(false, "invalid log_type '$logType'")
        }
        for ((key, value) in params) {
            if (!NAME.matches(key)) {
                return Result(false, "invalid field name '$key'")
            }
            if (value.length > MAX_VALUE_LENGTH) {
                return Result(false, "field '$key' longer than $MAX_VALUE_LENGTH")
            }
        }
        if (logType in SlsReportConstants.CORE_TB_EVENTS) {
            // Missing and empty values count alike. For example, a role_login event with
            // role_id="" and no server_id fails with "core event without [role_id, server_id]".
            val missing = CORE_REQUIRED_FIELDS.filter { params[it].isNullOrEmpty() }
            if (missing.isNotEmpty()) {
                return Result(false, "core event without $missing")
            }
        }
        return Result(true, null)
    }
}
