/*
 * Pairs what a login strategy returned on authorization with the strategy itself, and lets
 * internal code reach both from an IAccountParams. The extensions yield null unless the params are
 * an AuthorizationParamsProvider holding this exact type.
 */
package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy

/**
 * 登录策略授权成功后得到的信息与策略本身
 */
class AuthorizationParamsImpl(
    val info: Map<out String?, String?>?,
    val strategy: BaseLoginStrategy?,
) : AuthorizationParams {
    override fun toString(): String = "AuthorizationParamsImpl(info=$info, strategy=$strategy)"
}

internal val IAccountParams.authParamsImpl: AuthorizationParamsImpl?
    get() = ((this as? AuthorizationParamsProvider)?.authorizationParams as? AuthorizationParamsImpl)

internal val IAccountParams.loginStrategy: BaseLoginStrategy?
    get() = authParamsImpl?.strategy

internal val IAccountParams.authParamsInfo: Map<String, String>?
    get() = authParamsImpl?.info?.filterNotNull()

// Keeps only the entries whose key and value are both non-null.
private fun <K, V> Map<out K?, V?>.filterNotNull(): Map<K, V> {
    // LinkedHashMap keeps the source map's iteration order.
    val map = LinkedHashMap<K, V>()
    for ((key, value) in this) {
        if (key != null && value != null) {
            map[key] = value
        }
    }
    return map
}
