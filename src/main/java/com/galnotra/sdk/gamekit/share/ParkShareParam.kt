/*
 * Mutable holder of share content: a fixed type plus optional text, link and file paths, all null
 * by default.
 */
package com.galnotra.sdk.gamekit.share

/**
 * 分享参数：文字放 [summary]，单张图片/视频放 [localFilePath]，多图放 [photoPathList]，链接放 [targetUrl]
 */
class ParkShareParam(val shareType: ParkShareType) {
    var summary: String? = null
    var shareTitle: String? = null
    var localFilePath: String? = null
    var thumbPath: String? = null
    var targetUrl: String? = null
    var photoPathList: ArrayList<String>? = null
}
