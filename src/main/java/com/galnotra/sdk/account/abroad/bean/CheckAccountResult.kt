package com.galnotra.sdk.account.abroad.bean

/**
 * 账号检查结果：是否已注册，是否设置了密码
 */
data class CheckAccountResult(val hasAppUid: Boolean, val hasPassword: Boolean)
