/*
 * Wraps a login type and authorization parameters for third-party login or binding, and exposes
 * the same authorization parameters through AuthorizationParamsProvider.
 */
package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsProvider
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * 海外第三方登录 / 绑定参数
 */
class ThirdAbroadParams(
    override val type: LoginType,
    val authParams: AuthorizationParams,
) : IAccountParams, AuthorizationParamsProvider {
    override val authorizationParams: AuthorizationParams
        get() = authParams

    /**
     * Only the type is printed, so the authorization parameters do not appear when this object is
     * logged or put into an error message.
     */
    override fun toString(): String = "ThirdAbroadParams(type=$type)"
}
