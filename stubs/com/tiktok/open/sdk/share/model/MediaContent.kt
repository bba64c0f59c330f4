/*
 * Stand-in for the TikTok OpenSDK v2 share MediaContent (see ../ShareApi.kt): the media to share,
 * as content URIs.
 */
package com.tiktok.open.sdk.share.model

import com.tiktok.open.sdk.share.MediaType

data class MediaContent(
    val mediaType: MediaType,
    val mediaPaths: ArrayList<String>,
)
