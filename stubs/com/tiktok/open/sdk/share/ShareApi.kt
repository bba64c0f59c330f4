/*
 * Stand-in for the TikTok OpenSDK v2 share API (com.tiktok.open.sdk:tiktok-open-sdk-share), which no
 * registry here serves: only the members this app calls. Sharing is done by the TikTok app (the
 * host); it answers to the request's result activity.
 */
package com.tiktok.open.sdk.share

import android.app.Activity
import android.content.Intent
import android.net.Uri

class ShareApi(private val activity: Activity) {

    /** False when the TikTok app is not there or the request has no media. */
    fun share(request: ShareRequest): Boolean {
        if (request.mediaContent.mediaPaths.isEmpty()) {
            return false
        }
        val pm = activity.packageManager
        val intent = TIKTOK_PACKAGES.map { pkg ->
            Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(pkg)
                .setType(if (request.mediaContent.mediaType == MediaType.IMAGE) "image/*" else "video/*")
                .putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM,
                    ArrayList(request.mediaContent.mediaPaths.map { Uri.parse(it) })
                )
                .putExtra("client_key", request.clientKey)
                .putExtra("share_format", request.shareFormat.name)
                .putExtra("caller_package", request.packageName)
                .putExtra("caller_result_activity", request.resultActivityFullPath)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }.firstOrNull { it.resolveActivity(pm) != null } ?: return false
        return try {
            activity.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    private companion object {
        val TIKTOK_PACKAGES = listOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")
    }
}
