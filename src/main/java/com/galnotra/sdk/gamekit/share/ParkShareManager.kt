/*
 * Shares text, images or videos by starting a system send intent aimed at one installed app. Each
 * public entry point delegates to a helper that checks the package is installed, builds the
 * intent, restricts it to that package and starts it. The intent builder joins title, summary and
 * link into one text, turns file paths into URIs, and chooses a text-only, single-stream or
 * multi-stream send. Every outcome is reported synchronously through the optional callback, with a
 * null payload.
 */
package com.galnotra.sdk.gamekit.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.common.util.LLog
import java.io.File

/**
 * 分享到微信、QQ、微博：以系统分享（ACTION_SEND / ACTION_SEND_MULTIPLE）交给对应的 App。
 * App 未安装时回调 [ERR_NOT_INSTALLED]，没有可分享的内容时回调 [ERR_PARAMS]；交给 App 后回调成功
 */
object ParkShareManager {

    private const val TAG = "ParkShareManager"

    const val ERR_NOT_INSTALLED = -500
    const val ERR_PARAMS = -400
    const val ERR_UNKNOWN = -1

    private const val PKG_WECHAT = "com.tencent.mm"
    private const val PKG_QQ = "com.tencent.mobileqq"
    private const val PKG_WEIBO = "com.sina.weibo"

    fun shareToWechat(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) =
        share(activity, PKG_WECHAT, param, callback)

    /**
     * Sends the same package and intent as shareToWechat; nothing here distinguishes timeline from
     * chat.
     */
    fun shareToWechatTimeline(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) =
        share(activity, PKG_WECHAT, param, callback)

    fun shareToWeibo(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) =
        share(activity, PKG_WEIBO, param, callback)

    fun shareToQQ(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) =
        share(activity, PKG_QQ, param, callback)

    /**
     * Sends the same package and intent as shareToQQ.
     */
    fun shareToQZone(activity: Activity, param: ParkShareParam, callback: SDKRemoteCallback?) =
        share(activity, PKG_QQ, param, callback)

    private fun share(activity: Activity, pkg: String, param: ParkShareParam, callback: SDKRemoteCallback?) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is absent;
            // runCatching turns any throw into false.
            val installed = runCatching { activity.packageManager.getPackageInfo(pkg, 0) }.isSuccess
            if (!installed) {
                LLog.w(TAG, "share: $pkg not installed")
                callback?.onResult(false, ERR_NOT_INSTALLED, null)
                return
            }
            val intent = buildIntent(activity, param)
            if (intent == null) {
                callback?.onResult(false, ERR_PARAMS, null)
                return
            }
            intent.setPackage(pkg)
            // Lets the target app read the FileProvider content URIs carried in the stream extra.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(intent)
            // Success only means the activity was started; what the target app then does is not
            // observed.
            callback?.onResult(true, 0, null)
        } catch (e: Exception) {
            // startActivity throws ActivityNotFoundException when the package has no matching send
            // activity. That error and any other exception become ERR_UNKNOWN.
            LLog.w(TAG, "share to $pkg failed", e)
            callback?.onResult(false, ERR_UNKNOWN, null)
        }
    }

    private fun buildIntent(activity: Activity, param: ParkShareParam): Intent? {
        // Blank parts are dropped before joining. For example, title A, a blank summary and
        // targetUrl B give A, a newline, then B.
        val text = listOfNotNull(param.shareTitle, param.summary, param.targetUrl)
            .filter { it.isNotBlank() }.joinToString("\n")
        // Copies the list, so inserting the primary file leaves the caller's photoPathList
        // unchanged.
        val files = (param.photoPathList ?: arrayListOf()).toMutableList()
        // localFilePath goes first. With one photo in the list, the stream order is localFilePath
        // and then that photo.
        param.localFilePath?.takeIf { it.isNotBlank() }?.let { files.add(0, it) }
        // Paths that are not existing files, and that lack a content or http prefix, are dropped
        // silently.
        val uris = files.mapNotNull { toUri(activity, it) }
        return when {
            // TEXT and LINK ignore any files, and every type falls back to plain text when no URI
            // survived. With no text either, null makes share report ERR_PARAMS.
            param.shareType == ParkShareType.TEXT || param.shareType == ParkShareType.LINK || uris.isEmpty() -> {
                if (TextUtils.isEmpty(text)) null
                else Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            }
            uris.size == 1 -> Intent(Intent.ACTION_SEND)
                .setType(if (param.shareType == ParkShareType.VIDEO) "video/*" else "image/*")
                .putExtra(Intent.EXTRA_STREAM, uris[0])
                .apply { if (text.isNotEmpty()) putExtra(Intent.EXTRA_TEXT, text) }
            else -> Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType(if (param.shareType == ParkShareType.VIDEO) "video/*" else "image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                .apply { if (text.isNotEmpty()) putExtra(Intent.EXTRA_TEXT, text) }
        }
    }

    private fun toUri(activity: Activity, path: String): Uri? {
        // content and http or https strings are passed through as URIs without any existence
        // check.
        if (path.startsWith("content://") || path.startsWith("http")) return Uri.parse(path)
        val file = File(path)
        if (!file.isFile) return null
        // Files are handed out through the SDK's FileProvider.
        return runCatching {
            // The authority is the app's package name plus a fixed suffix, so a provider with that
            // authority must be declared. getUriForFile throws for a file outside the provider's
            // configured paths, and that throw becomes null here.
            androidx.core.content.FileProvider.getUriForFile(activity, activity.packageName + ".lilith_file_provider", file)
        }.getOrNull()
    }
}
