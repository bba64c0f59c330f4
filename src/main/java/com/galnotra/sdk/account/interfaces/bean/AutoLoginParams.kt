/*
 * Auto-login params with type TYPE_AUTO_LOGIN; subclasses inherit that type.
 */
package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType

/**
 * 自动登录参数：使用已保存的 token 登录
 */
open class AutoLoginParams : IAccountParams {

    /**
     * 自动登录失败时是否降级为其他登录方式
     */
    open var loginDegrade: Boolean = false

    var sessionId: Int = 0

    /**
     * 要自动登录的用户，为空时使用上次自动登录的用户
     */
    var user: User? = null

    override val type: LoginType
        get() = LoginType.TYPE_AUTO_LOGIN

    /**
     * Prints the concrete class name and only the user's appUid, so the token is not shown.
     */
    override fun toString(): String =
        "${javaClass.simpleName}(type=$type, loginDegrade=$loginDegrade, sessionId=$sessionId, user=${user?.appUid})"
}
