/*
 * Common contract for login and bind params: each exposes its login type.
 */
package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.common.constant.LoginType

/**
 * 登录 / 绑定参数
 */
interface IAccountParams {
    val type: LoginType
}
