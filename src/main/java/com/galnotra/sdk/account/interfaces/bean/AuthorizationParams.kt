/*
 * Marker type for authorization results, and an interface exposing one, possibly null.
 */
package com.galnotra.sdk.account.interfaces.bean

/**
 * 第三方授权结果，交给登录 / 绑定参数使用
 */
interface AuthorizationParams

/**
 * 携带授权结果的参数
 */
interface AuthorizationParamsProvider {
    val authorizationParams: AuthorizationParams?
}
