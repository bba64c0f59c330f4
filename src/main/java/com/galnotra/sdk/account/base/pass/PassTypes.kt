/*
 * Defines the reset-password actions, each carrying its server command number, plus the request
 * and response holders and the suspend processor that turns params into a response.
 */
package com.galnotra.sdk.account.base.pass

import org.json.JSONObject

/**
 * 重置密码的方式，对应服务器命令
 */
enum class PassAction(val cmd: Int) {
    /** 用验证码设置新密码 */
    WITH_CODE(330),
    /** 用旧密码设置新密码 */
    WITH_PASS(331),
    /** 已登录用户设置密码 */
    WITH_LOGIN(335),
}

internal class PassRequest(
    val action: PassAction,
    val params: MutableMap<String, String>,
)

class PassResponse(val data: JSONObject)

/**
 * 把参数转为请求并经拦截器发送
 */
fun interface PassProcessor<in P> {
    suspend fun proceed(action: PassAction, params: P, context: PassContext): PassResponse
}
