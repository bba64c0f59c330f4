/*
 * Supplies a login type for the guest or Play Games fallback by returning the type passed to its
 * constructor.
 */
package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * 游客登录或 Google Play 游戏服务登录（海外自动登录的降级方式）
 */
class QuickOrPgsLoginParams(private val loginType: LoginType) : AutoLoginParams() {
    override val type: LoginType
        get() = loginType
}
