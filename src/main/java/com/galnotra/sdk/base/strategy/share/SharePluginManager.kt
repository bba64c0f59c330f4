/*
 * Keeps a registry from LoginType to the strategy classes used for sharing, loaded by class name
 * through reflection. A type is registered through put only when the SDK configuration holds the
 * credentials it needs, and getShareStrategy later builds a new strategy from the registered
 * class. setSDKContext must run before getShareStrategy, or every lookup returns null. The single
 * instance is reached through getInstance.
 */
package com.galnotra.sdk.base.strategy.share

import android.app.Activity
import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

class SharePluginManager private constructor() {
    /**
     * A plain map keyed by type, so a later registration for the same type replaces the earlier
     * one.
     */
    private val mShareMap: MutableMap<LoginType, Class<out BaseLoginStrategy>> = HashMap()
    private var mSDKContext: SDKContext? = null

    fun setSDKContext(sdkContext: SDKContext?) {
        mSDKContext = sdkContext
    }

    fun put(type: LoginType, className: String) {
        if (isShareValid(type)) {
            putShareStrategy(type, className)
        }
    }

    /**
     * Skips the configuration check that put performs. A class that cannot be loaded is only
     * logged at debug level, and a null type or a class not derived from BaseLoginStrategy leaves
     * the map unchanged.
     */
    fun putShareStrategy(type: LoginType?, className: String) {
        try {
            val c = Class.forName(className)
            if (type != null && BaseLoginStrategy::class.java.isAssignableFrom(c)) {
                mShareMap[type] = c as Class<out BaseLoginStrategy>
            }
        } catch (e: Exception) {
            LLog.d(TAG, "there is no $className")
        }
    }

    fun getShareStrategy(
        activity: Activity?,
        loginType: LoginType,
        listener: BaseLoginStrategy.PreLoginListener?
    ): BaseLoginStrategy? {
        // Copied into a local val so that the null check below also covers its later use.
        val sdkContext = mSDKContext
        if (activity == null || sdkContext == null) {
            LLog.e(TAG, "getLoginStrategy: activity or sdkContext is null")
            return null
        }
        try {
            val c = mShareMap[loginType]
            if (c != null && BaseLoginStrategy::class.java.isAssignableFrom(c)) {
                return BaseLoginStrategy.createStrategy(sdkContext, activity, loginType, c, listener)
            }
        } catch (e: Exception) {
            LLog.d(TAG, "getShareStrategy " + e.message)
        }
        return null
    }

    /**
     * Twitter, Discord, Instagram and Xiaohongshu always pass. TapTap needs both client id and
     * token, and Weibo needs both app key and redirect URL. Any type not listed fails.
     */
    fun isShareValid(loginType: LoginType): Boolean {
        val bundle = SDKConfig.readOnlyConfigBundle
        val configInfo = SDKConfig.getConfigParams()
        when (loginType) {
            LoginType.TYPE_FACEBOOK_LOGIN -> return bundle.containsKey("com.facebook.sdk.ApplicationId")
            LoginType.TYPE_TWITTER_LOGIN -> return true
            LoginType.TYPE_WECHAT_LOGIN -> return checkParam(configInfo.wechatAppId)
            LoginType.TYPE_QQ_LOGIN -> return checkParam(configInfo.qqAppId)
            LoginType.TYPE_TAPTAP_LOGIN -> return checkParam(configInfo.tapClientId) && checkParam(
                configInfo.tapClientToken
            )
            LoginType.TYPE_DISCORD_LOGIN -> return true
            LoginType.TYPE_WEIBO_LOGIN -> return checkParam(configInfo.weiboAppKey)
                    && checkParam(configInfo.weiboRedirectUrl)
            LoginType.TYPE_INSTAGRAM_LOGIN -> return true
            LoginType.TYPE_XIAOHONGSHU_LOGIN -> return true
            else -> return false
        }
    }

    private fun checkParam(parma: String?): Boolean {
        return !TextUtils.isEmpty(parma)
    }

    companion object {
        private const val TAG = "ShareDependencyManager"
        private val instance = SharePluginManager()
        fun getInstance(): SharePluginManager {
            return instance
        }
    }
}
