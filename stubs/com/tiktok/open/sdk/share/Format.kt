/*
 * Stand-in for the TikTok OpenSDK v2 share Format (see ShareApi.kt).
 */
package com.tiktok.open.sdk.share

enum class Format {
    DEFAULT,
    GREEN_SCREEN,
}
