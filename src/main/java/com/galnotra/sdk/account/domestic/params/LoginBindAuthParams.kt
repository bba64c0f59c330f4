/*
 * Wraps earlier third-party params with phone details for a bind-then-login step; the phone fields
 * default to null and toString omits them.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsProvider
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * 第三方登录需要先绑定手机时的参数：之前的第三方授权 + 手机号与验证码（或一键登录 token）
 */
class LoginBindAuthParams(
    val preAuthParams: IAccountParams,
    val phoneNumber: String? = null,
    val code: String? = null,
    val phoneToken: String? = null,
) : IAccountParams, AuthorizationParamsProvider {
    override val type: LoginType
        get() = preAuthParams.type

    /**
     * Null when the wrapped params are not a provider, e.g. a PhoneParams; recomputed on every
     * read.
     */
    override val authorizationParams: AuthorizationParams?
        get() = (preAuthParams as? AuthorizationParamsProvider)?.authorizationParams

    override fun toString(): String = "LoginBindAuthParams(type=$type)"
}
