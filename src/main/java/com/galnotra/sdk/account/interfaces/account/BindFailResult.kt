/*
 * Holds the server's JSON from a failed bind, null by default.
 */
package com.galnotra.sdk.account.interfaces.account

import org.json.JSONObject

/**
 * 绑定失败时服务器返回的数据
 */
class BindFailResult(val data: JSONObject? = null) {
    override fun toString(): String = "BindFailResult(data=$data)"
}
