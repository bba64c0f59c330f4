package com.galnotra.sdk.base.channel

import android.app.Activity
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.PayType

/**
 * A store channel's SDK module (OPPO, vivo, Xiaomi, Honor ...), registered under its channel name.
 * The scene sets say which SDK screens or calls the channel takes over, hides or blocks.
 */
interface ChannelService {
    /**
     * Whether this device/package belongs to the channel's brand.
     */
    fun checkBrand(type: ChannelType): Boolean

    fun reportGameRole(activity: Activity, roleInfo: RoleInfo)

    fun delegateScenes(): Set<ChannelBehaviorScene> = emptySet()

    fun hideScenes(): Set<ChannelBehaviorScene> = emptySet()

    fun filterScenes(): Set<ChannelBehaviorScene> = emptySet()
}

/**
 * 转换为支付类型
 */
fun ChannelType.toPayType() = when (this) {
    // Types not listed here map to TYPE_NONE.
    ChannelType.OPPO -> PayType.TYPE_OPPO
    ChannelType.HONOR -> PayType.TYPE_HONOR
    ChannelType.MI -> PayType.TYPE_XIAOMI
    ChannelType.VIVO -> PayType.TYPE_VIVO
    ChannelType.UNI_MI -> PayType.TYPE_UNI_MI
    ChannelType.UNI_OPPO -> PayType.TYPE_UNI_OPPO
    ChannelType.UNI_VIVO -> PayType.TYPE_UNI_VIVO
    ChannelType.UNI_HONOR -> PayType.TYPE_UNI_HONOR
    ChannelType.UNI_HUAWEI -> PayType.TYPE_UNI_HUAWEI
    ChannelType.UNI_TAPTAP -> PayType.TYPE_UNI_TAPTAP
    else -> PayType.TYPE_NONE
}

/**
 * 转换为登录类型
 */
fun ChannelType.toLoginType() = when (this) {
    // This mapping has no else branch, so a new ChannelType entry must be added here or this will
    // not compile. The other mappings fall back silently instead.
    ChannelType.OPPO -> LoginType.TYPE_OPPO_LOGIN
    ChannelType.HONOR -> LoginType.TYPE_HONOR_LOGIN
    ChannelType.MI -> LoginType.TYPE_XIAOMI_LOGIN
    ChannelType.VIVO -> LoginType.TYPE_VIVO_LOGIN
    ChannelType.UNI_MI -> LoginType.TYPE_UNI_MI
    ChannelType.UNI_OPPO -> LoginType.TYPE_UNI_OPPO
    ChannelType.UNI_VIVO -> LoginType.TYPE_UNI_VIVO
    ChannelType.UNI_HONOR -> LoginType.TYPE_UNI_HONOR
    ChannelType.UNI_HUAWEI -> LoginType.TYPE_UNI_HUAWEI
    ChannelType.UNI_TAPTAP -> LoginType.TYPE_UNI_TAPTAP
}
