package com.galnotra.sdk.webkit.media

/**
 * 网页可处理的媒体类型；[type] 为与 JS 约定的名称（JSON 中也以它表示）
 */
enum class WebMediaType(val type: String) {
    Image("image"),
    Video("video");

    fun getMimeType(): String = "$type/*"

    override fun toString(): String = type
}
