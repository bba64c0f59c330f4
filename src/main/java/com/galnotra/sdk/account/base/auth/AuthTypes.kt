/*
 * Types shared by the auth flow: the action, the request that interceptors modify on the way in,
 * the response, and the two functional interfaces. A converter turns parameters into a map, and a
 * processor runs the whole flow.
 */
package com.galnotra.sdk.account.base.auth

import android.os.Bundle
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import org.json.JSONObject

/**
 * 认证动作：登录、绑定、第三方登录时绑定手机
 */
enum class AuthAction {
    LOGIN,
    BIND,
    /**
     * callServerAuthInterceptor sends LOGIN_BIND through LoginHandler, like LOGIN. Only BIND uses
     * BindHandler.
     */
    LOGIN_BIND,
}

/**
 * 认证请求：拦截器可修改 [params]，[extra] 随请求到达处理结果的一方
 */
class AuthRequest(
    val action: AuthAction,
    val loginType: LoginType,
    val params: MutableMap<String, String>,
    val extra: Bundle = Bundle(),
)

/**
 * 认证响应：服务器数据；登录时为登录后的用户
 */
class AuthResponse(
    val data: JSONObject,
    val user: User? = null,
)

/**
 * 把登录 / 绑定参数转成请求参数
 */
fun interface AuthParamsConverter<T> {
    fun convert(params: T, authContext: AuthContext): Map<String, String>
}

/**
 * 一种参数的认证流程：转换参数并经拦截器链发出
 */
fun interface AuthProcessor<in P> {
    suspend fun process(action: AuthAction, params: P, context: AuthContext): AuthResponse
}
