package com.galnotra.sdk.account.abroad.bean

/**
 * 设置密码后得到的登录凭证
 */
data class PassResult(val appUid: Long, val appToken: String)
