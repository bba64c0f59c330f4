/*
 * Stand-in for the TikTok OpenSDK v2 ShareRequest (see ShareApi.kt).
 */
package com.tiktok.open.sdk.share

import com.tiktok.open.sdk.share.model.MediaContent

data class ShareRequest(
    val clientKey: String?,
    val mediaContent: MediaContent,
    val shareFormat: Format,
    val packageName: String,
    val resultActivityFullPath: String,
)
