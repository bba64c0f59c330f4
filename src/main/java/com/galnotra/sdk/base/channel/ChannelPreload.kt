/*
 * Maps the four brand channels to lowercase preload names, and every other channel type to an
 * empty name.
 */
package com.galnotra.sdk.base.channel

/**
 * 频道预加载 TAG
 */
const val CHANNEL_PRELOAD_TAG = "ChannelPreload"

/**
 * 转换为频道名称
 */
fun ChannelType.toPreloadName(): String = when (this) {
    ChannelType.OPPO -> "oppo"
    ChannelType.HONOR -> "honor"
    ChannelType.MI -> "mi"
    ChannelType.VIVO -> "vivo"
    else -> ""
}
