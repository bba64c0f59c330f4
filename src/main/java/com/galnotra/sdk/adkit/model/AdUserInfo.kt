package com.galnotra.sdk.adkit.model

/**
 * 登录成功后返回的用户信息
 */
data class AdUserInfo(
    val appUid: Long = 0,  //用户账号id
    val openId: String = "",
    val platOpenId: String = "",
    val gmOpenId: String = "",
    val loginType: String = "",
    val lastLoginTime: Long = 0,  //上次登录时间
)
