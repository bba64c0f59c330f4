/*
 * Stand-in for the TikTok OpenSDK v2 share MediaType (see ShareApi.kt).
 */
package com.tiktok.open.sdk.share

enum class MediaType {
    IMAGE,
    VIDEO,
}
