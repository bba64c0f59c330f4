/*
 * Five content kinds that decide how share content is packaged.
 */
package com.galnotra.sdk.gamekit.share

/**
 * 分享内容的类型
 */
enum class ParkShareType {
    TEXT,
    PHOTO,
    VIDEO,
    LINK,
    PHOTO_AND_TEXT
}
