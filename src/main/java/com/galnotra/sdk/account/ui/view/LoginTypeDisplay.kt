/*
 * Maps a nullable LoginType to what the login UI shows for it: an icon drawable, a short name and
 * a longer name. Each mapping is a when over specific types with an else branch, so null and any
 * unlisted type get the unknown icon or an empty string instead of failing. bindView applies the
 * icon and the short name to a pair of views.
 */
package com.galnotra.sdk.account.ui.view

import android.widget.ImageView
import android.widget.TextView
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType

/**
 * TYPE_QUICK_LOGIN has an icon here but no name in getDisplayName, while TYPE_VIVO_LOGIN has names
 * but falls through to the unknown icon, so the three mappings do not cover the same set of types.
 */
fun LoginType?.getDisplayIconRes(): Int {
    return when (this) {
        LoginType.TYPE_MOBILE_LOGIN -> R.drawable.lilith_sdk_login_icon_phone
        LoginType.TYPE_LILITH_LOGIN, LoginType.TYPE_EMAIL_LOGIN -> R.drawable.lilith_sdk_login_icon_email
        LoginType.TYPE_QUICK_LOGIN -> R.drawable.lilith_sdk_login_icon_visitor
        LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> R.drawable.lilith_sdk_login_icon_pgs
        LoginType.TYPE_QQ_LOGIN -> R.drawable.lilith_sdk_login_icon_qq
        LoginType.TYPE_WECHAT_LOGIN -> R.drawable.lilith_sdk_login_icon_wechat
        LoginType.TYPE_WEIBO_LOGIN -> R.drawable.lilith_sdk_login_icon_weibo
        LoginType.TYPE_GOOGLE_LOGIN -> R.drawable.lilith_sdk_login_icon_google
        LoginType.TYPE_FACEBOOK_LOGIN -> R.drawable.lilith_sdk_login_icon_facebook
        LoginType.TYPE_TWITTER_LOGIN -> R.drawable.lilith_sdk_login_icon_twitter
        LoginType.TYPE_LINE_LOGIN -> R.drawable.lilith_sdk_login_icon_line
        LoginType.TYPE_TIKTOK_LOGIN -> R.drawable.lilith_sdk_login_icon_tiktok
        LoginType.TYPE_DOUYIN_LOGIN -> R.drawable.lilith_sdk_login_icon_douyin
        LoginType.TYPE_STEAM_LOGIN -> R.drawable.lilith_sdk_login_icon_steam
        LoginType.TYPE_OPPO_LOGIN -> R.drawable.lilith_sdk_login_icon_oppo
        LoginType.TYPE_HONOR_LOGIN -> R.drawable.lilith_sdk_login_icon_honor
        LoginType.TYPE_XIAOMI_LOGIN -> R.drawable.lilith_sdk_login_icon_xiaomi
        else -> R.drawable.lilith_sdk_login_icon_unknown
    }
}

fun LoginType?.getDisplayName(): CharSequence {
    return when (this) {
        // The names here are literal strings, not resources, so they do not follow the device
        // language. TYPE_LILITH_LOGIN and TYPE_EMAIL_LOGIN share one label.
        LoginType.TYPE_MOBILE_LOGIN -> "手机"
        LoginType.TYPE_LILITH_LOGIN, LoginType.TYPE_EMAIL_LOGIN -> "Email"
        LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> "Google Play Games"
        LoginType.TYPE_QQ_LOGIN -> "QQ"
        LoginType.TYPE_WECHAT_LOGIN -> "微信"
        LoginType.TYPE_WEIBO_LOGIN -> "微博"
        LoginType.TYPE_GOOGLE_LOGIN -> "Google"
        LoginType.TYPE_FACEBOOK_LOGIN -> "Facebook"
        LoginType.TYPE_TWITTER_LOGIN -> "Twitter"
        LoginType.TYPE_LINE_LOGIN -> "LINE"
        LoginType.TYPE_TIKTOK_LOGIN -> "TikTok"
        LoginType.TYPE_DOUYIN_LOGIN -> "抖音"
        LoginType.TYPE_STEAM_LOGIN -> "Steam"
        LoginType.TYPE_OPPO_LOGIN -> "HeyTap"
        LoginType.TYPE_HONOR_LOGIN -> "荣耀"
        LoginType.TYPE_XIAOMI_LOGIN -> "小米账号"
        LoginType.TYPE_VIVO_LOGIN -> "vivo"
        else -> ""
    }
}

/**
 * Covers the same types as getDisplayName, but the Email, Google, Facebook, Twitter, LINE, TikTok
 * and Steam entries are read from string resources through SDKConfig.getContext(). The other
 * entries repeat the short literals.
 */
fun LoginType?.getDisplayFullName(): CharSequence {
    return when (this) {
        LoginType.TYPE_MOBILE_LOGIN -> "手机"
        // When SDKConfig.getContext() returns null, the safe call yields null and the elvis turns
        // it into an empty string, so these entries show nothing until a context is available.
        LoginType.TYPE_LILITH_LOGIN, LoginType.TYPE_EMAIL_LOGIN -> SDKConfig.getContext()?.getString(R.string.lilith_sdk_login_plan_b_email) ?:""
        LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> "Google Play Games"
        LoginType.TYPE_QQ_LOGIN -> "QQ"
        LoginType.TYPE_WECHAT_LOGIN -> "微信"
        LoginType.TYPE_WEIBO_LOGIN -> "微博"
        LoginType.TYPE_GOOGLE_LOGIN -> SDKConfig.getContext()?.getString(R.string.lilith_sdk_login_plan_b_google) ?: ""
        LoginType.TYPE_FACEBOOK_LOGIN -> SDKConfig.getContext()?.getString(R.string.lilith_sdk_login_plan_b_fb) ?: ""
        LoginType.TYPE_TWITTER_LOGIN -> SDKConfig.getContext()?.getString(R.string.lilith_sdk_login_plan_b_twitter) ?: ""
        LoginType.TYPE_LINE_LOGIN -> SDKConfig.getContext()?.getString(R.string.lilith_sdk_login_plan_b_line) ?: ""
        LoginType.TYPE_TIKTOK_LOGIN -> SDKConfig.getContext()?.getString(R.string.lilith_sdk_login_plan_b_tiktok) ?: ""
        LoginType.TYPE_DOUYIN_LOGIN -> "抖音"
        LoginType.TYPE_STEAM_LOGIN -> SDKConfig.getContext()?.getString(R.string.lilith_sdk_login_plan_b_steam) ?: ""
        LoginType.TYPE_OPPO_LOGIN -> "HeyTap"
        LoginType.TYPE_HONOR_LOGIN -> "荣耀"
        LoginType.TYPE_XIAOMI_LOGIN -> "小米账号"
        LoginType.TYPE_VIVO_LOGIN -> "vivo"
        else -> ""
    }
}

/**
 * Uses the short name, not getDisplayFullName. A null receiver still binds, showing the unknown
 * icon and empty text.
 */
fun LoginType?.bindView(iconView: ImageView, nameView: TextView) {
    iconView.setImageResource(getDisplayIconRes())
    nameView.text = getDisplayName()
}
