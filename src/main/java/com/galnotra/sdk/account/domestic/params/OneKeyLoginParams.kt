/*
 * Carries the one-key auth token; its type is TYPE_MOBILE_LOGIN, the same as PhoneParams, so only
 * the class tells them apart.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * 运营商一键登录参数：授权页返回的 token
 */
class OneKeyLoginParams(val token: String) : IAccountParams {
    override val type: LoginType
        get() = LoginType.TYPE_MOBILE_LOGIN

    override fun toString(): String = "OneKeyLoginParams(type=$type)"
}
