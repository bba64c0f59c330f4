/*
 * Maps the platform names sent by page JavaScript to enum constants, with each jsName in lower
 * case.
 */
package com.galnotra.sdk.webkit

enum class WebSharePlatform(val jsName: String) {
    Facebook("facebook"),
    Twitter("twitter"),
    Instagram("instagram"),
    Discord("discord"),
    TikTok("tiktok"),
    QQ("qq"),
    WeChat("wechat"),
    WeiBo("weibo"),
    ;

    companion object {
        /**
         * Checks each constant in turn with an exact, case-sensitive match, so "Facebook" returns
         * null; a new constant also needs its own branch here, because the lookup does not iterate
         * over the entries.
         */
        fun parseValue(jsName: String): WebSharePlatform? {
            if (jsName == Facebook.jsName) {
                return Facebook
            }
            if (jsName == Twitter.jsName) {
                return Twitter
            }
            if (jsName == Instagram.jsName) {
                return Instagram
            }
            if (jsName == Discord.jsName) {
                return Discord
            }
            if (jsName == TikTok.jsName) {
                return TikTok
            }
            if (jsName == QQ.jsName) {
                return QQ
            }
            if (jsName == WeChat.jsName) {
                return WeChat
            }
            if (jsName == WeiBo.jsName) {
                return WeiBo
            }
            return null
        }
    }
}
