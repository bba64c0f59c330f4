package com.galnotra.sdk.base.channel

import com.galnotra.sdk.base.spi.ServiceProvider

// Receiver forms of channelType/behaviorHide; a null provider has no channel and hides nothing.

fun ServiceProvider<ChannelService>?.channelType(): ChannelType? = this?.let { channelType(it) }

fun ServiceProvider<ChannelService>?.behaviorHide(scene: ChannelBehaviorScene): Boolean =
    this?.let { behaviorHide(it, scene) } ?: false
