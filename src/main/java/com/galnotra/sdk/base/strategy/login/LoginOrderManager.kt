/*
 * Builds the ordered list of third-party login types to show. The order comes from a per-language
 * map in the config, or from a built-in default list if no order is configured. An entry is kept
 * only if LoginPluginManager reports it enabled, configured and backed by a registered strategy
 * class.
 */
package com.galnotra.sdk.base.strategy.login

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.LoginType.*
import com.galnotra.sdk.common.util.DeviceUtils

object LoginOrderManager {
    /**
     * Fallback order of login type codes, used only when the config has no entry for the device
     * language or the "default" key.
     */
    private val DEFAULT_THIRD_PARTY_LOGIN_TYPE_ORDERS = listOf(
        TYPE_GOOGLE_LOGIN.loginType,
        TYPE_FACEBOOK_LOGIN.loginType,
        TYPE_TWITTER_LOGIN.loginType,
        TYPE_STEAM_LOGIN.loginType,
        TYPE_TIKTOK_LOGIN.loginType,
        TYPE_LINE_LOGIN.loginType,
        TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN.loginType,
        TYPE_WECHAT_LOGIN.loginType,
        TYPE_QQ_LOGIN.loginType,
        TYPE_WEIBO_LOGIN.loginType,
        TYPE_OPPO_LOGIN.loginType,
        TYPE_HONOR_LOGIN.loginType,
        TYPE_XIAOMI_LOGIN.loginType,
        TYPE_DOUYIN_LOGIN.loginType
    )

    @JvmStatic
    fun getOrderedThirdPartyLoginTypes(): List<LoginType> {
        val loginTypeOrders = getLoginOrderListOrNull() ?: DEFAULT_THIRD_PARTY_LOGIN_TYPE_ORDERS
        // A null parse result fails the isThirdParty check, so filterNotNull only narrows the
        // type, and the output keeps the source list's order.
        return loginTypeOrders.map { LoginType.parseValue(it, -1) }
            .filter { loginType ->
                loginType?.isThirdParty == true
                        && LoginPluginManager.instance.isLoginValid(loginType)
                        && LoginPluginManager.instance.isModuleValid(loginType)
            }
            .filterNotNull()
    }

    /**
     * 获取配置的登录按钮展示顺序，自动登录在配置顺序里也在这里，但是不在登录选项列表里展示
     */
    @JvmStatic
    fun getOrderedManualThirdPartyLoginTypes(): List<LoginType> {
        // Drops Google Play Games Services, which stays in the order but is not shown as a button.
        return getOrderedThirdPartyLoginTypes().filter { loginType ->
            loginType != TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN
        }
    }

    /**
     * 获取配置的登录顺序顺序，如果没有配置返回null
     */
    @JvmStatic
    fun getLoginOrderListOrNull(): List<Int>? {
        val loginOrderByLang = SDKConfig.getConfigParams().loginOrderByLang ?: return null
        // The entry for the language code is used first, then "default"; null means neither key
        // exists or no map is configured.
        return loginOrderByLang[DeviceUtils.getLilithLanguageCode(SDKConfig.getLocale())]
                 ?: loginOrderByLang["default"]
    }
}
