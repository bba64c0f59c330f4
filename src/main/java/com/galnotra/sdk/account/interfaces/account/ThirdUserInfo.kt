package com.galnotra.sdk.account.interfaces.account

/**
 * 第三方账号的用户信息
 */
data class ThirdUserInfo(
    val openId: String,
    val name: String,
    val email: String,
    val avatar: String,
    val isSilhouette: Boolean,
)
