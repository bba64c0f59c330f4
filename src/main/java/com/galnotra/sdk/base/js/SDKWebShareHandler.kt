/*
 * Routes share requests from the web layer to the platform SDKs through the LLWebShareHandler
 * interface. Each method looks up the Activity given at construction and does nothing if it has
 * been collected. It then picks a branch by WebSharePlatform and narrows the payload with a safe
 * cast. Most branches fill a ParkShareParam for ParkShareManager; the rest call LilithSDK
 * directly. The per-platform methods wrap the caller's two-argument callback in an
 * SDKRemoteCallback, so platform results reach the page as success plus error code.
 */
package com.galnotra.sdk.base.js

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.AccountServiceFactory
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.WBWebObject
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.gamekit.share.ParkShareManager
import com.galnotra.sdk.gamekit.share.ParkShareParam
import com.galnotra.sdk.gamekit.share.ParkShareType
import com.galnotra.sdk.webkit.LLWebShareHandler
import com.galnotra.sdk.webkit.QQShareLink
import com.galnotra.sdk.webkit.QQShareMedia
import com.galnotra.sdk.webkit.QQShareTarget
import com.galnotra.sdk.webkit.SimpleShareMedia
import com.galnotra.sdk.webkit.SimpleShareText
import com.galnotra.sdk.webkit.WebShareLink
import com.galnotra.sdk.webkit.WebShareMedia
import com.galnotra.sdk.webkit.WebSharePlatform
import com.galnotra.sdk.webkit.WebShareText
import com.galnotra.sdk.webkit.WechatShareLink
import com.galnotra.sdk.webkit.WechatShareMedia
import com.galnotra.sdk.webkit.WechatShareTarget
import com.galnotra.sdk.webkit.WechatShareText
import com.galnotra.sdk.webkit.WeiboShareLink
import java.lang.ref.WeakReference

/**
 * 网页分享接口实现
 */
class SDKWebShareHandler(activity: ComponentActivity): LLWebShareHandler {
    /**
     * Only a weak reference is kept, so this handler does not keep the Activity alive. Every
     * method uses this stored Activity, not its own activity parameter, so a handler built for one
     * screen always shares from that screen.
     */
    private val _activityRef: WeakReference<ComponentActivity> = WeakReference(activity)

    /**
     * Weibo is set up once, at construction, and only when SDKConfig.isForeign is false; the Weibo
     * branches below run without repeating this step.
     */
    init {
        // 海外版不需要微博分享
        if (!SDKConfig.isForeign) {
            // 微博初始化分享客户端
            AccountServiceFactory.getInstance().initWeibo(activity)
        }
    }

    /**
     * 第三方发送文字信息到荒岛
     * @param content 文字内容
     * @param activity 显示Activity
     */
    override fun onShareText(
        activity: ComponentActivity,
        content: String
    ) {
        // If the Activity has been collected, the request is dropped silently.
        _activityRef.get()?.let {
            // The integer picks the share kind in LilithSDK.share; text passes 12 with an empty
            // file path, while the image and video variants pass 10 and 13 with an empty text.
            LilithSDK.getInstance().share(it, 12, content, "")
        }
    }

    /**
     * 第三方发送图片信息到荒岛
     * @param filePath 图片本地文件路径
     * @param activity 显示Activity
     */
    override fun onShareImage(
        activity: ComponentActivity,
        filePath: String
    ) {
        _activityRef.get()?.let {
            // Same call as onShareText, but the text argument is empty and the file path carries
            // the image.
            LilithSDK.getInstance().share(it, 10, "", filePath)
        }
    }

    /**
     * 第三方分享视频信息到荒岛
     * @param filePath 视频本地文件路径
     * @param activity 显示Activity
     */
    override fun onShareVideo(
        activity: ComponentActivity,
        filePath: String
    ) {
        _activityRef.get()?.let {
            // Same call again, using 13 and the video's file path.
            LilithSDK.getInstance().share(it, 13, "", filePath)
        }
    }

    /**
     * 第三方发送文字到指定平台
     *
     * @param activity 显示Activity
     * @param platform 分享平台
     * @param content 文字分享对象
     * @param callback 分享回调
     */
    override fun shareTextToPlatform(
        activity: ComponentActivity,
        platform: WebSharePlatform,
        content: WebShareText,
        callback: (Boolean, errMsg: Int) -> Unit
    ) {
        // When the Activity is gone, callback is never invoked, so the page gets no result at all.
        _activityRef.get()?.let {
            // 将分享结果转交给网页回调
            val shareCallback = object : SDKRemoteCallback() {
                override fun onCallback(success: Boolean, errCode: Int, bundle: Bundle?) {
                    // The Bundle from the platform is dropped; only the success flag and error
                    // code reach the page.
                    callback.invoke(success, errCode)
                }
            }
            when (platform) {
                // The WeChat branch only acts if content is a WechatShareText; any other
                // WebShareText subtype fails the as? cast and nothing happens, with no callback.
                WebSharePlatform.WeChat -> {
                    (content as? WechatShareText)?.also { share ->
                        val p = ParkShareParam(ParkShareType.TEXT)
                        p.summary = share.content // 分享内容使用summary字段
                        // The target decides between the friend chat share and the timeline share;
                        // both use the same param.
                        when (share.target) {
                            WechatShareTarget.Friends -> {
                                ParkShareManager.shareToWechat(it, p, shareCallback)
                            }
                            WechatShareTarget.TimeLine -> {
                                ParkShareManager.shareToWechatTimeline(it, p, shareCallback)
                            }
                        }
                    }
                }

                // Weibo text needs a SimpleShareText and goes through ParkShareManager like
                // WeChat.
                WebSharePlatform.WeiBo -> {
                    (content as? SimpleShareText)?.also { share ->
                        val p = ParkShareParam(ParkShareType.TEXT)
                        p.summary = share.content // 分享内容使用summary字段
                        ParkShareManager.shareToWeibo(it, p, shareCallback)
                    }
                }

                // Twitter text is sent with a null callback, so the page's callback is not invoked
                // from this branch.
                WebSharePlatform.Twitter -> {
                    (content as? SimpleShareText)?.also { share ->
                        LilithSDK.getInstance().twitterShareText(it, share.content, null)
                    }
                }

                // QQ text does nothing and the callback is left uncalled.
                WebSharePlatform.QQ -> {
                    // 分享到QQ暂不支持文字分享
                }

                // Unlike the image, video and link methods, these platforms do not report false,
                // -1 for text; the callback stays silent.
                WebSharePlatform.Facebook,
                WebSharePlatform.Instagram,
                WebSharePlatform.Discord,
                WebSharePlatform.TikTok -> { /* 暂不实现 */ }
            }
        }
    }

    /**
     * 第三方发送图片到指定平台
     *
     * @param activity 显示Activity
     * @param platform 分享平台
     * @param media 图片分享对象
     * @param callback 分享回调
     */
    override fun shareImageToPlatform(
        activity: ComponentActivity,
        platform: WebSharePlatform,
        media: WebShareMedia,
        callback: (Boolean, errMsg: Int) -> Unit
    ) {
        // Same lookup and callback wrapping as shareTextToPlatform.
        _activityRef.get()?.let {
            // 将分享结果转交给网页回调
            val shareCallback = object : SDKRemoteCallback() {
                override fun onCallback(success: Boolean, errCode: Int, bundle: Bundle?) {
                    callback.invoke(success, errCode)
                }
            }
            when (platform) {
                WebSharePlatform.WeChat -> {
                    (media as? WechatShareMedia)?.also { share ->
                        val p = ParkShareParam(ParkShareType.PHOTO)
                        // For a PHOTO share to WeChat or Weibo, the image goes in localFilePath.
                        p.localFilePath = share.path
                        when (share.target) {
                            WechatShareTarget.Friends -> {
                                ParkShareManager.shareToWechat(it, p, shareCallback)
                            }
                            WechatShareTarget.TimeLine -> {
                                ParkShareManager.shareToWechatTimeline(it, p, shareCallback)
                            }
                        }
                    }
                }

                WebSharePlatform.WeiBo -> {
                    (media as? SimpleShareMedia)?.also { share ->
                        val p = ParkShareParam(ParkShareType.PHOTO)
                        p.localFilePath = share.path
                        ParkShareManager.shareToWeibo(it, p, shareCallback)
                    }
                }

                // Twitter photo shares send both the caption (content) and the path, and pass
                // shareCallback, so this branch does report a result.
                WebSharePlatform.Twitter -> {
                    (media as? SimpleShareMedia)?.also { share ->
                        LilithSDK.getInstance().twitterSharePhoto(
                            it,
                            share.content,
                            share.path,
                            shareCallback
                        )
                    }
                }

                // QQ images need a QQShareMedia; its target chooses between a chat share and a
                // QZone post, which fill the param differently.
                WebSharePlatform.QQ -> {
                    (media as? QQShareMedia)?.also { share ->
                        when (share.target) {
                            QQShareTarget.Friends -> {
                                val p = ParkShareParam(ParkShareType.PHOTO)
                                // A QQ friend share carries a single image in localFilePath and no
                                // text.
                                p.localFilePath = share.path
                                ParkShareManager.shareToQQ(it, p, shareCallback)
                            }
                            QQShareTarget.QZone -> {
                                val p = ParkShareParam(ParkShareType.PHOTO)
                                // A QZone post carries its caption in summary and its image in
                                // photoPathList. The path is wrapped in a one-element list, for
                                // example ["/sdcard/a.png"].
                                p.summary = share.content // 文字使用summary，图片使用photoPathList
                                p.photoPathList = arrayListOf(share.path)
                                ParkShareManager.shareToQZone(it, p, shareCallback)
                            }
                        }
                    }
                }

                // Facebook is the only platform in this file that takes an image; it sends the
                // path alone and drops the caption.
                WebSharePlatform.Facebook -> {
                    (media as? SimpleShareMedia)?.also { share ->
                        LilithSDK.getInstance().facebookSharePhoto(
                            it,
                            share.path,
                            shareCallback
                        )
                    }
                }

                WebSharePlatform.Instagram,
                WebSharePlatform.Discord,
                WebSharePlatform.TikTok -> { // 暂不实现
                    // For unsupported platforms the page is told right away: success false, error
                    // code -1.
                    callback.invoke(false, -1)
                }
            }
        }
    }

    /**
     * 第三方发送视频到指定平台
     *
     * @param activity 显示Activity
     * @param platform 分享平台
     * @param media 视频分享对象
     * @param callback 分享回调
     */
    override fun shareVideoToPlatform(
        activity: ComponentActivity,
        platform: WebSharePlatform,
        media: WebShareMedia,
        callback: (Boolean, errMsg: Int) -> Unit
    ) {
        // Same lookup and callback wrapping as the image method.
        _activityRef.get()?.let {
            // 将分享结果转交给网页回调
            val shareCallback = object : SDKRemoteCallback() {
                override fun onCallback(success: Boolean, errCode: Int, bundle: Bundle?) {
                    callback.invoke(success, errCode)
                }
            }
            when (platform) {
                WebSharePlatform.WeChat -> {
                    (media as? WechatShareMedia)?.also { share ->
                        val p = ParkShareParam(ParkShareType.VIDEO)
                        // 注意：视频分享的预览图在缩略路径文件中
                        p.shareTitle = share.title
                        // WeChat video is the only video share that carries a title, a description
                        // and a thumbnail besides the file.
                        p.summary = share.content
                        p.localFilePath = share.path
                        // The preview image comes from thumbPath, not from the video file.
                        p.thumbPath = share.thumbPath
                        when (share.target) {
                            WechatShareTarget.Friends -> {
                                ParkShareManager.shareToWechat(it, p, shareCallback)
                            }
                            WechatShareTarget.TimeLine -> {
                                ParkShareManager.shareToWechatTimeline(it, p, shareCallback)
                            }
                        }
                    }
                }

                // Weibo video needs a SimpleShareMedia and sends only the file path.
                WebSharePlatform.WeiBo -> {
                    (media as? SimpleShareMedia)?.also { share ->
                        val p = ParkShareParam(ParkShareType.VIDEO)
                        p.localFilePath = share.path
                        ParkShareManager.shareToWeibo(it, p, shareCallback)
                    }
                }

                WebSharePlatform.Twitter,
                WebSharePlatform.QQ,
                WebSharePlatform.Facebook,
                WebSharePlatform.Instagram,
                WebSharePlatform.Discord,
                WebSharePlatform.TikTok -> { // 暂不实现
                    // Only WeChat and Weibo get video shares; every other platform reports false,
                    // -1 at once.
                    callback.invoke(false, -1)
                }
            }
        }
    }

    /**
     * 第三方发送链接到指定平台
     *
     * @param activity 显示Activity
     * @param platform 分享平台
     * @param shareObject 分享链接对象
     * @param callback 分享回调
     */
    override fun shareLinkToPlatform(
        activity: ComponentActivity,
        platform: WebSharePlatform,
        shareObject: WebShareLink,
        callback: (Boolean, errMsg: Int) -> Unit
    ) {
        // Same lookup and callback wrapping as the other per-platform methods.
        _activityRef.get()?.let {
            // 将分享结果转交给网页回调
            val shareCallback = object : SDKRemoteCallback() {
                override fun onCallback(success: Boolean, errCode: Int, bundle: Bundle?) {
                    callback.invoke(success, errCode)
                }
            }
            when (platform) {
                WebSharePlatform.WeChat -> {
                    (shareObject as? WechatShareLink)?.also { share ->
                        val p = ParkShareParam(ParkShareType.LINK)
                        p.shareTitle = share.title
                        // 分享卡片描述使用summary字段
                        p.summary = share.content
                        // targetUrl is the page the WeChat card opens; title and summary are the
                        // card's heading and description.
                        p.targetUrl = share.url
                        // 封面路径为空时不设置封面
                        if (share.thumbPath.isNotBlank()) {
                            // isNotBlank also rejects whitespace, so a path like "  " is treated
                            // as absent and no thumbnail is set.
                            p.thumbPath = share.thumbPath
                        }
                        // As in the other WeChat branches, the target chooses between chat and
                        // timeline.
                        when (share.target) {
                            WechatShareTarget.Friends -> {
                                ParkShareManager.shareToWechat(it, p, shareCallback)
                            }
                            WechatShareTarget.TimeLine -> {
                                ParkShareManager.shareToWechatTimeline(it, p, shareCallback)
                            }
                        }
                    }
                }

                // Weibo links skip ParkShareManager and go straight to LilithSDK.weiboShareUrl,
                // built from the WeiboShareLink's fields.
                WebSharePlatform.WeiBo -> {
                    (shareObject as? WeiboShareLink)?.also { share ->
                        LilithSDK.getInstance().weiboShareUrl(it, WBWebObject(share.title, share.content, share.describeImagePath, share.actionUrl, share.content), shareCallback)
                    }
                }

                WebSharePlatform.Twitter,
                WebSharePlatform.Facebook,
                WebSharePlatform.Instagram,
                WebSharePlatform.Discord,
                WebSharePlatform.TikTok -> { // 暂不实现
                    // Unsupported link platforms report false, -1 right away; the QQ case comes
                    // after them but is handled.
                    callback.invoke(false, -1)
                }

                // A QQ link is sent as PHOTO_AND_TEXT, not LINK, carrying title, summary and url.
                WebSharePlatform.QQ -> {
                    (shareObject as? QQShareLink)?.also { share ->
                        // 注意这里使用了图文模式
                        val p = ParkShareParam(ParkShareType.PHOTO_AND_TEXT)
                        p.shareTitle = share.title
                        // 分享卡片描述使用summary字段
                        p.summary = share.summary
                        // targetUrl is where the QQ card leads.
                        p.targetUrl = share.url
                        // 注意，这里是本地文件路径
                        p.localFilePath = share.thumbPath
                        // thumbPath must be a local file because it is passed as localFilePath,
                        // the card's image.
                        ParkShareManager.shareToQQ(it, p, shareCallback)
                    }
                }
            }
        }
    }

}
