/*
 * Keeps a registry from login type to strategy class and decides whether each login type may be
 * offered. A type is usable when it is enabled, through mobile/email status, a uni channel, the
 * configured login order or a boolean switch, and when its required ids, keys or channel brand
 * checks pass. getLoginStrategy combines these checks with the registry to build a strategy for an
 * activity, so setSDKContext and the put calls must come first. LoginOrderManager uses the same
 * checks to filter its list.
 */
package com.galnotra.sdk.base.strategy.login

import android.app.Activity
import android.text.TextUtils
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.ChannelType
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.LoginType.*
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

/**
 * 登录功能依赖管理器
 */
class LoginPluginManager private constructor() {
    /**
     * Set through setSDKContext; while it is null, getLoginStrategy returns null.
     */
    private var mSDKContext: SDKContext? = null
    /**
     * One class per type; registering a type again replaces the earlier class.
     */
    private val mLoginMap = HashMap<LoginType, Class<out BaseLoginStrategy>>()

    fun setSDKContext(sdkContext: SDKContext?) {
        mSDKContext = sdkContext
    }

    /**
     * Resolves the class by name; if it is not on the classpath, the ClassNotFoundException is
     * logged at debug level and nothing is registered.
     */
    fun put(type: LoginType, className: String) {
        try {
            @Suppress("UNCHECKED_CAST")
            val c = Class.forName(className) as Class<out BaseLoginStrategy>
            // The cast is unchecked, so the overload below is what rejects a class that is not a
            // BaseLoginStrategy.
            put(type, c)
        } catch (e: ClassNotFoundException) {
            LLog.d(TAG, "there is no $className")
        }
    }

    fun put(type: LoginType, clazz: Class<out BaseLoginStrategy>) {
        // A class outside the BaseLoginStrategy hierarchy is ignored, and any earlier mapping for
        // the type stays as it was.
        if (BaseLoginStrategy::class.java.isAssignableFrom(clazz)) {
            mLoginMap[type] = clazz
        }
    }

    /**
     * Returns null when the activity or stored context is missing, when isLoginValid fails, or
     * when no class is registered; otherwise createStrategy builds the strategy with the listener.
     */
    fun getLoginStrategy(
        activity: Activity?,
        loginType: LoginType,
        listener: BaseLoginStrategy.PreLoginListener?
    ): BaseLoginStrategy? {
        val sdkContext = mSDKContext
        if (activity == null || sdkContext == null) {
            LLog.e(TAG, "getLoginStrategy: activity or sdkContext is null")
            return null
        }
        if (!isLoginValid(loginType)) {
            LLog.e(TAG, "getLoginStrategy: loginType is invalid")
            return null
        }
        val c = mLoginMap[loginType]
        return if (c != null && BaseLoginStrategy::class.java.isAssignableFrom(c))
            BaseLoginStrategy.createStrategy(
                sdkContext,
                activity,
                loginType,
                c,
                listener
            )
        else null
    }

    /**
     * isModuleValid is separate, so a type can pass here and still have no registered class.
     */
    fun isLoginValid(loginType: LoginType): Boolean {
        return isLoginEnabled(loginType) && isLoginParamsValid(loginType)
    }

    /**
     * Checks that the config holds what each type needs: keys in the read-only bundle and ids in
     * the config params. Types the when does not list, such as mobile or email, pass, and so does
     * a null type through else.
     */
    fun isLoginParamsValid(loginType: LoginType?): Boolean {
        val configBundle = SDKConfig.getReadOnlyConfigBundle()
        val configParams = SDKConfig.getConfigParams()
        when (loginType) {
            TYPE_FACEBOOK_LOGIN -> return configBundle.containsKey("com.facebook.sdk.ApplicationId")
            TYPE_GOOGLE_LOGIN ->
                return configBundle.containsKey("com.google.android.gms.version") && checkParam(
                    configParams.googleClientId
                )

            TYPE_WECHAT_LOGIN ->
                return checkParam(configParams.wechatAppId)

            TYPE_QQ_LOGIN ->
                return checkParam(configParams.qqAppId)

            TYPE_WEIBO_LOGIN ->
                return checkParam(configParams.weiboAppKey) && checkParam(configParams.weiboRedirectUrl)

            TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN ->
                return checkParam(configParams.googleClientId)

            TYPE_TIKTOK_LOGIN ->
                return checkParam(configParams.tiktokAppkey) && checkParam(configParams.tiktokRedirectUri)

            TYPE_LINE_LOGIN ->
                return checkParam(configParams.lineChannelId)

            // These if branches for OPPO, HONOR and VIVO have no else, so when the channel check
            // fails the when ends and the final return false applies.
            TYPE_OPPO_LOGIN ->
                if (ChannelServiceFactory.instance?.checkChannelValid() == true) {
                    val invoke: String? = AndroidResConfig.getConfigValue(
                        SDKConfig.getContext(),
                        "lilith_sdk_oppo_secret",
                        ""
                    )
                    return !invoke.isNullOrBlank() && ChannelServiceFactory.instance?.checkBrand(
                        ChannelType.OPPO
                    ) == true
                }

            TYPE_HONOR_LOGIN ->
                if (ChannelServiceFactory.instance?.checkChannelValid() == true) {
                    return !SDKConfig.getConfigParams().honorAppId.isNullOrBlank() && !(SDKConfig.getConfigParams().honorCpId.isNullOrBlank()) && ChannelServiceFactory.instance?.checkBrand(
                        ChannelType.HONOR
                    ) == true
                }

            TYPE_XIAOMI_LOGIN ->
                return ChannelServiceFactory.instance?.checkChannelValid() == true && ChannelServiceFactory.instance?.checkBrand(
                    ChannelType.MI
                ) == true

            TYPE_VIVO_LOGIN ->
                if (ChannelServiceFactory.instance?.checkChannelValid() == true) {
                    val invoke: String? = AndroidResConfig.getConfigValue(
                        SDKConfig.getContext(),
                        "lilith_sdk_vivo_appid",
                        ""
                    )
                    return !invoke.isNullOrBlank() && ChannelServiceFactory.instance?.checkBrand(
                        ChannelType.VIVO
                    ) == true
                }

            TYPE_UNI_HUAWEI ->
                return ChannelServiceFactory.instance?.checkChannelValid() == true && ChannelServiceFactory.instance?.checkBrand(
                    ChannelType.UNI_HUAWEI
                ) == true

            TYPE_UNI_OPPO ->
                return ChannelServiceFactory.instance?.checkChannelValid() == true && ChannelServiceFactory.instance?.checkBrand(
                    ChannelType.UNI_OPPO
                ) == true

            TYPE_UNI_HONOR ->
                return ChannelServiceFactory.instance?.checkChannelValid() == true && ChannelServiceFactory.instance?.checkBrand(
                    ChannelType.UNI_HONOR
                ) == true

            TYPE_UNI_VIVO ->
                return ChannelServiceFactory.instance?.checkChannelValid() == true && ChannelServiceFactory.instance?.checkBrand(
                    ChannelType.UNI_VIVO
                ) == true

            TYPE_UNI_MI ->
                return ChannelServiceFactory.instance?.checkChannelValid() == true && ChannelServiceFactory.instance?.checkBrand(
                    ChannelType.UNI_MI
                ) == true

            // TapTap needs a valid channel of that brand plus both a client id and a client token.
            TYPE_UNI_TAPTAP ->
                return ChannelServiceFactory.instance?.checkChannelValid() == true
                        && ChannelServiceFactory.instance?.checkBrand(ChannelType.UNI_TAPTAP) == true
                        && checkParam(configParams.tapClientId)
                        && checkParam(configParams.tapClientToken)

            // Douyin always fails here, so it is never kept in the ordered third-party list, even
            // though the default order includes it.
            TYPE_DOUYIN_LOGIN -> return false
            else -> {
                return true
            }
        }

        return false
    }

    /**
     * Precedence is fixed: mobile and email are always on, a uni channel enables every type, a
     * configured login order enables exactly the types it lists, and only without such an order
     * does a bundle switch decide.
     */
    fun isLoginEnabled(loginType: LoginType): Boolean {
        if (loginType == TYPE_MOBILE_LOGIN || loginType == TYPE_EMAIL_LOGIN) {
            return true
        }
        if (ChannelServiceFactory.instance?.hasUniChannel() == true) {
            return true
        }
        // 首先查看配置，配置获取不到的话，根据开关获取
        LoginOrderManager.getLoginOrderListOrNull()?.let { list ->
            return list.contains(loginType.loginType)
        }
        // Types with no switch key, such as LINE or OPPO, are off when no order is configured; for
        // example, LINE then fails here and is dropped from the default list.
        val key = loginTypeSwitchKeys[loginType] ?: return false
        val bundle = SDKConfig.getReadOnlyConfigBundle()
        // A switch whose key is absent from the bundle counts as false.
        return bundle.getBoolean(key, false)
    }

    /**
     * True only if put registered a class for the type.
     */
    fun isModuleValid(loginType: LoginType): Boolean {
        val c = mLoginMap[loginType]
        return c != null && BaseLoginStrategy::class.java.isAssignableFrom(c)
    }

    /**
     * Null and empty strings fail, but a string of spaces passes, unlike the isNullOrBlank checks
     * used for OPPO, HONOR and VIVO.
     */
    private fun checkParam(parma: String?): Boolean {
        return !TextUtils.isEmpty(parma)
    }

    companion object {
        private const val TAG = "LoginDependencyManager"
        /**
         * Created with the companion; Java callers can reach it through getInstance.
         */
        @get:JvmName("instance")
        val instance = LoginPluginManager()

        @JvmStatic
        fun getInstance(): LoginPluginManager = instance
        /**
         * Boolean bundle keys that isLoginEnabled reads; they are filled once in the init block
         * below.
         */
        private val loginTypeSwitchKeys = HashMap<LoginType, String>()

        init {
            loginTypeSwitchKeys[TYPE_QUICK_LOGIN] = "lilith_sdk_switcher_login_quick"
            loginTypeSwitchKeys[TYPE_LILITH_LOGIN] = "lilith_sdk_switcher_login_lilith"
            loginTypeSwitchKeys[TYPE_FACEBOOK_LOGIN] = "lilith_sdk_switcher_login_fb"
            loginTypeSwitchKeys[TYPE_TIKTOK_LOGIN] = "lilith_sdk_switcher_login_tiktok"
            loginTypeSwitchKeys[TYPE_GOOGLE_LOGIN] = "lilith_sdk_switcher_login_google"
            loginTypeSwitchKeys[TYPE_WECHAT_LOGIN] = "lilith_sdk_switcher_login_wechat"
            loginTypeSwitchKeys[TYPE_QQ_LOGIN] = "lilith_sdk_switcher_login_qq"
            loginTypeSwitchKeys[TYPE_AUTO_LOGIN] = "lilith_sdk_switcher_login_auto"
            loginTypeSwitchKeys[TYPE_TWITTER_LOGIN] = "lilith_sdk_switcher_login_twitter"
            loginTypeSwitchKeys[TYPE_WEIBO_LOGIN] = "lilith_sdk_switcher_login_weibo"
            loginTypeSwitchKeys[TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN] =
                "lilith_sdk_switcher_login_google_play_games_services"
            loginTypeSwitchKeys[TYPE_STEAM_LOGIN] = "lilith_sdk_switcher_login_steam"
        }
    }
}
