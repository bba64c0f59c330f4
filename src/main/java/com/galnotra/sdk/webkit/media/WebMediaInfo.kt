package com.galnotra.sdk.webkit.media

/**
 * 媒体信息：宽高（像素）、扩展名、文件名、图片方向（EXIF orientation，视频为旋转角度）
 */
data class WebMediaInfo(
    val width: Int,
    val height: Int,
    val fileExtension: String,
    val fileName: String,
    val orientation: Int = 0
)
