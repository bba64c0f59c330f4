package com.galnotra.sdk.base.model

/**
 * A web page shared to Weibo: title, text, thumbnail image path, link and the default post text.
 */
data class WBWebObject(
    val title: String?,
    val content: String?,
    val describeImagePath: String?,
    val actionUrl: String?,
    val defaultText: String?
)
