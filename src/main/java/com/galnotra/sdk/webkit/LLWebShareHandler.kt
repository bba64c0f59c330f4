/*
 * Lists the share actions a web page can request. The on* methods take text or a file path and
 * return nothing. The platform methods take a target WebSharePlatform plus text, media or a link,
 * and answer through a callback with a success flag and an Int code.
 */
package com.galnotra.sdk.webkit

import androidx.activity.ComponentActivity

/**
 * 网页分享能力：分享到 SDK 社区（onShare*）或第三方平台（share*ToPlatform，回调是否成功与错误码）
 */
interface LLWebShareHandler {
    fun onShareText(activity: ComponentActivity, content: String)

    fun onShareImage(activity: ComponentActivity, filePath: String)

    fun onShareVideo(activity: ComponentActivity, filePath: String)

    fun shareTextToPlatform(
        activity: ComponentActivity,
        platform: WebSharePlatform,
        content: WebShareText,
        callback: (Boolean, errMsg: Int) -> Unit
    )

    fun shareImageToPlatform(
        activity: ComponentActivity,
        platform: WebSharePlatform,
        media: WebShareMedia,
        callback: (Boolean, errMsg: Int) -> Unit
    )

    fun shareVideoToPlatform(
        activity: ComponentActivity,
        platform: WebSharePlatform,
        media: WebShareMedia,
        callback: (Boolean, errMsg: Int) -> Unit
    )

    fun shareLinkToPlatform(
        activity: ComponentActivity,
        platform: WebSharePlatform,
        link: WebShareLink,
        callback: (Boolean, errMsg: Int) -> Unit
    )
}
