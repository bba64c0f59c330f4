package com.galnotra.sdk.base.model

import com.galnotra.sdk.common.constant.LoginType

/**
 * An account stored for auto login (kept as JSON by AutoLoginUtil). Two entries are the same
 * account when their appUid is equal, whatever else has changed since.
 */
class AutoLoginUser(
    val appUid: Long,
    var appToken: String,
    val loginType: LoginType,
    var name: String? = null,
    /** Seconds since the epoch. */
    val lastLoginTime: Long = System.currentTimeMillis() / 1000
) {
    var isQrCodeLogin: Boolean = false

    /**
     * No usable account: no uid or no token.
     */
    fun isEmpty(): Boolean = appUid <= 0 || appToken.isEmpty()

    override fun equals(other: Any?): Boolean = other is AutoLoginUser && other.appUid == appUid

    override fun hashCode(): Int = appUid.hashCode()

    override fun toString(): String = "AutoLoginUser(appUid=$appUid, loginType=$loginType, name=$name)"
}
