package com.galnotra.sdk.webkit

/**
 * H5 分享到第三方平台的内容。各平台的处理方按需要的子类取用
 */
abstract class WebShareText

abstract class WebShareMedia

abstract class WebShareLink

/** 纯文字 */
class SimpleShareText(val content: String) : WebShareText()

/** 微信文字：分享到好友或朋友圈 */
class WechatShareText(
    val title: String,
    val content: String,
    val desc: String,
    val target: WechatShareTarget
) : WebShareText()

/** 本地文件（图片或视频）加可选文字 */
class SimpleShareMedia(val content: String = "", filePath: String) : WebShareMedia() {
    val path: String = filePath
}

/** QQ 图片：分享到好友或 QQ 空间 */
class QQShareMedia(
    val title: String,
    val content: String,
    val path: String,
    val target: QQShareTarget
) : WebShareMedia()

/** 微信图片/视频：path 为图片本地路径或视频地址，thumbPath 为视频缩略图 */
class WechatShareMedia(
    val title: String = "",
    val content: String = "",
    filePath: String,
    isFriend: WechatShareTarget,
    val thumbPath: String = ""
) : WebShareMedia() {
    val path: String = filePath
    val target: WechatShareTarget = isFriend
}

/** 微信链接 */
class WechatShareLink(
    val title: String,
    val content: String,
    val url: String,
    val thumbPath: String,
    val target: WechatShareTarget
) : WebShareLink()

/** 微博链接：describeImagePath 为配图本地路径，actionUrl 为跳转地址 */
class WeiboShareLink(
    val title: String,
    val content: String,
    val describeImagePath: String,
    val actionUrl: String,
    val description: String
) : WebShareLink()

/** QQ 链接：shareType 为 QQ 分享类型（2 = 好友） */
class QQShareLink(
    val title: String,
    val summary: String,
    val url: String,
    val thumbPath: String,
    val shareType: Int
) : WebShareLink()
