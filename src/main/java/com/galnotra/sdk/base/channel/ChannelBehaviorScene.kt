package com.galnotra.sdk.base.channel

import com.galnotra.sdk.base.spi.ServiceProvider

/**
 * SDK screens and calls a channel may take over (delegate), hide or block (filter).
 */
enum class ChannelBehaviorScene {
    Login,
    SwitchAccount,
    LocalAccounts,
    BindAccount,
    AgreementPay,
    LoginPanel,
    LogoutInterface
}

/**
 * The channel a provider is registered for, by its registration name.
 */
fun channelType(provider: ServiceProvider<ChannelService>): ChannelType? = ChannelType.fromType(provider.name)

fun behaviorDelegate(provider: ServiceProvider<ChannelService>, scene: ChannelBehaviorScene): Boolean =
    provider.instance?.delegateScenes()?.contains(scene) ?: false

fun behaviorHide(provider: ServiceProvider<ChannelService>, scene: ChannelBehaviorScene): Boolean =
    provider.instance?.hideScenes()?.contains(scene) ?: false

fun behaviorFilter(provider: ServiceProvider<ChannelService>, scene: ChannelBehaviorScene): Boolean =
    provider.instance?.filterScenes()?.contains(scene) ?: false
