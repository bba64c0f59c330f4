package com.galnotra.sdk.account.interfaces.account

/**
 * 验证码规格：长度与格式
 */
data class SendCodeResult(val length: Int, val format: CodeFormat)
