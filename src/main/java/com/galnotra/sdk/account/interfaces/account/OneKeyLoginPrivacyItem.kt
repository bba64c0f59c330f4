package com.galnotra.sdk.account.interfaces.account

/**
 * 一键登录授权页上显示的一条协议：名称与链接
 */
data class OneKeyLoginPrivacyItem(val name: String, val url: String)
