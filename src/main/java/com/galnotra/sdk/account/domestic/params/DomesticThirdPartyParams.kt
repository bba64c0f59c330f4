/*
 * Pairs a login type with a third-party authorization result, serving both as account params and
 * as an authorization provider; toString shows only the type, not the authorization.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsProvider
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * 国内第三方（含运营商一键登录）登录 / 绑定参数
 */
class DomesticThirdPartyParams(
    override val type: LoginType,
    override val authorizationParams: AuthorizationParams,
) : IAccountParams, AuthorizationParamsProvider {
    override fun toString(): String = "DomesticThirdPartyParams(type=$type)"
}
