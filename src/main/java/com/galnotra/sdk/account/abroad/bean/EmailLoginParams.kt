/*
 * Email login or bind input that reports TYPE_EMAIL_LOGIN as its type.
 */
package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * 邮箱登录 / 绑定参数：验证码或密码二选一
 */
class EmailLoginParams : IAccountParams {
    var account: String? = null
    var code: String? = null
    var password: String? = null
    var sessionId: Int = 0
    var isSubscribe: Boolean = false

    override val type: LoginType
        get() = LoginType.TYPE_EMAIL_LOGIN

    /**
     * toString leaves out code and password, so printing the params does not show them.
     */
    override fun toString(): String = "EmailLoginParams(account=$account, sessionId=$sessionId, isSubscribe=$isSubscribe)"
}
