/*
 * Registers login and share strategies with their plugin managers once the SDK lifecycle reaches
 * the Configured state. onStateChanged gives the SDK context to both managers and then registers
 * the strategies. The auto-login strategy is registered by class reference and for login only.
 * Every other login type goes to both managers under the same fully qualified class-name string,
 * so each login type also names its share strategy. SDKConfig.isForeign() chooses between two sets
 * of login types, and only one set is registered for a given configuration.
 */
package com.galnotra.sdk.account.interceptor

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.login.AutoLoginStrategy
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.base.strategy.share.SharePluginManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.LoginType.*
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

class PluginRegisterInterceptor : SDKLifecycleInterceptor {
    /**
     * Observing only Configured means registration happens once the region flag read below is
     * available from SDKConfig.
     */
    override val observeStates: Array<SDKLifecycle.State>
        get() = arrayOf(SDKLifecycle.State.Configured)

    override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
        // Both managers receive the context before any strategy is put into them.
        LoginPluginManager.getInstance().setSDKContext(sdkLifecycle.sdkContext)
        SharePluginManager.getInstance().setSDKContext(sdkLifecycle.sdkContext)
        registerLoginPlugins()
    }

    private fun registerLoginPlugins() {
        // Auto login is put into LoginPluginManager only, with no matching share strategy.
        LoginPluginManager.getInstance().put(TYPE_AUTO_LOGIN, AutoLoginStrategy::class.java)
        //登录和分享都注
        registerLoginAndSharePlugins(TYPE_FACEBOOK_LOGIN, "com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy")
        // A login type that falls outside the chosen set is not registered in either manager.
        if (SDKConfig.isForeign()) {
            registerLoginAndSharePlugins(TYPE_QUICK_LOGIN, "com.galnotra.sdk.base.strategy.login.QuickLoginStrategy")
            registerLoginAndSharePlugins(TYPE_GOOGLE_LOGIN, "com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy")
            registerLoginAndSharePlugins(TYPE_LINE_LOGIN, "com.galnotra.sdk.base.strategy.login.line.LineLoginStrategy")
            registerLoginAndSharePlugins(TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN, "com.galnotra.sdk.base.strategy.login.gps.GooglePlayGamesLoginStrategy")
            registerLoginAndSharePlugins(TYPE_TWITTER_LOGIN, "com.galnotra.sdk.base.strategy.login.twitter.TwitterLoginStrategy")
            // This type maps to the V2 class of its package.
            registerLoginAndSharePlugins(TYPE_TIKTOK_LOGIN, "com.galnotra.sdk.base.strategy.login.tiktok.TikTokLoginStrategyV2")
            registerLoginAndSharePlugins(TYPE_STEAM_LOGIN, "com.galnotra.sdk.base.strategy.login.steam.SteamLoginStrategy")
            registerLoginAndSharePlugins(TYPE_DISCORD_LOGIN, "com.galnotra.sdk.base.strategy.login.discord.DiscordLoginStrategy")
            registerLoginAndSharePlugins(TYPE_INSTAGRAM_LOGIN, "com.galnotra.sdk.base.strategy.login.instagram.InstagramLoginStrategy")
        } else {
            registerLoginAndSharePlugins(TYPE_WECHAT_LOGIN, "com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy")
            registerLoginAndSharePlugins(TYPE_QQ_LOGIN, "com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy")
            registerLoginAndSharePlugins(TYPE_WEIBO_LOGIN, "com.galnotra.sdk.base.strategy.login.weibo.WeiboLoginStrategy")
            registerLoginAndSharePlugins(TYPE_DOUYIN_LOGIN, "com.galnotra.sdk.base.strategy.login.douyin.DouYinLoginStrategy")
            registerLoginAndSharePlugins(TYPE_OPPO_LOGIN, "com.galnotra.sdk.base.strategy.login.oppo.OppoLoginStrategy")
            registerLoginAndSharePlugins(TYPE_HONOR_LOGIN, "com.galnotra.sdk.base.strategy.login.honor.HonorLoginStrategy")
            registerLoginAndSharePlugins(TYPE_XIAOMI_LOGIN, "com.galnotra.sdk.base.strategy.login.mi.XiaoMiLoginStrategy")
            registerLoginAndSharePlugins(TYPE_VIVO_LOGIN, "com.galnotra.sdk.base.strategy.login.vivo.VivoLoginStrategy")
            // The TYPE_UNI_* entries point to their own uni_* packages, so they stay separate from
            // the plain types even where the simple class names match.
            registerLoginAndSharePlugins(TYPE_UNI_HUAWEI, "com.galnotra.sdk.base.strategy.login.uni_huawei.UniHuaWeiLoginStrategy")
            registerLoginAndSharePlugins(TYPE_UNI_OPPO, "com.galnotra.sdk.base.strategy.login.uni_oppo.OppoLoginStrategy")
            registerLoginAndSharePlugins(TYPE_UNI_VIVO, "com.galnotra.sdk.base.strategy.login.uni_vivo.VivoLoginStrategy")
            registerLoginAndSharePlugins(TYPE_UNI_HONOR, "com.galnotra.sdk.base.strategy.login.uni_honor.HonorLoginStrategy")
            registerLoginAndSharePlugins(TYPE_UNI_MI, "com.galnotra.sdk.base.strategy.login.uni_mi.XiaoMiLoginStrategy")
            registerLoginAndSharePlugins(TYPE_UNI_TAPTAP, "com.galnotra.sdk.base.strategy.login.uni_taptap.TapTapLoginStrategy")
            registerLoginAndSharePlugins(TYPE_XIAOHONGSHU_LOGIN, "com.galnotra.sdk.base.strategy.login.xiaohongshu.XiaoHongShuLoginStrategy")
            // TYPE_TAPTAP_LOGIN maps to TapTapShareLoginStrategy, which is a different class from
            // TYPE_UNI_TAPTAP's TapTapLoginStrategy.
            registerLoginAndSharePlugins(TYPE_TAPTAP_LOGIN, "com.galnotra.sdk.base.strategy.login.taptap.TapTapShareLoginStrategy")
        }
    }

    /**
     * Keeps each login type under one class name in both managers, so login and share cannot fall
     * out of step for a type.
     */
    private fun registerLoginAndSharePlugins(loginType: LoginType, className: String) {
        LoginPluginManager.getInstance().put(loginType, className)
        SharePluginManager.getInstance().putShareStrategy(loginType, className)
    }
}
