/*
 * Wraps a nullable map of failure extras; toString prints the whole map.
 */
package com.galnotra.sdk.account.interfaces.bean

/**
 * 登录失败时的附加数据（如是否可绑定手机、手机号掩码等）
 */
class ExtraInfo(val extra: Map<String, Any?>?) {
    override fun toString(): String = "ExtraInfo(extra=$extra)"
}
