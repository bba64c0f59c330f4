/*
 * Login report data; loginTime defaults to creation-time epoch milliseconds.
 */
package com.galnotra.sdk.base.channel

data class ChannelReportParams(
    val loginStatus: String?,
    val loginTime: Long? = System.currentTimeMillis(),
    val loginType: Int,
    val accountId: String?,
)
