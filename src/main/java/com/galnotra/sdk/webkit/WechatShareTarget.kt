/*
 * Maps the lower-case WeChat target names that page JavaScript uses to constants; parseValue
 * returns null for any other spelling.
 */
package com.galnotra.sdk.webkit

enum class WechatShareTarget(val jsName: String) {
    Friends("friends"),
    TimeLine("timeline"),
    ;

    companion object {
        fun parseValue(jsName: String): WechatShareTarget? {
            if (jsName == Friends.jsName) {
                return Friends
            }
            if (jsName == TimeLine.jsName) {
                return TimeLine
            }
            return null
        }
    }
}
