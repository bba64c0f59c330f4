package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Interceptor

/**
 * 默认认证流程拦截器链
 *
 * 执行顺序说明：
 * 1. 请求阶段：外层 → 内层（按列表顺序）
 * 2. 响应阶段：内层 → 外层（按列表逆序）
 *
 * 最外层为 LoggingAuthInterceptor，最内层为 callServerAuthInterceptor（实际调用后端）。
 */

val DefaultAuthInterceptors: List<Interceptor<AuthRequest, AuthResponse, AuthContext>> = listOf(
    LoggingAuthInterceptor(), // 最外层：记录请求和响应
    CheckLoginTypeAuthInterceptor(), // 检查登录方式
    BindPreAuthInterceptor(), // 绑定前置检查
    CommonParamsAuthInterceptor(), // 添加通用参数
    UserForbiddenInterceptor(), // 拦截用户被禁
    UserCancellingAuthInterceptor(), // 拦截用户注销中
    UserNeedBindPhoneAuthInterceptor(), // 拦截用户需要绑定手机
    ForceVerifyPhoneInterceptor(), // 处理强制验证手机
    CaptchaAuthInterceptor(), // 捕获人机验证错误，触发验证后重新请求
    GetThirdPartyNickNameInterceptor(), // 获取第三方昵称
    callServerAuthInterceptor, // 最内层：实际调用后端
)

/**
 * List 扩展函数：在指定类型的拦截器之前插入新拦截器
 * @param type 目标拦截器类型
 * @param newItem 要插入的拦截器
 * @return 插入后的新列表；未找到目标类型时返回原列表
 */
fun <T, S : T> List<T>.insertBeforeType(type: Class<S>, newItem: T): List<T> {
    return this.indexOfFirst { type.isInstance(it) }.takeIf { it != -1 }?.let { index ->
        this.toMutableList().apply { add(index, newItem) }
    } ?: this
}
