package com.galnotra.sdk.account.ui.profile

/**
 * 个人中心各入口是否显示
 */
data class ProfilePageSettings(
    val showVipEntrance: Boolean,
    val showLinkAccountEntrance: Boolean,
    val showSwitchAccountEntrance: Boolean,
    val showScanEntrance: Boolean,
    val showDeviceManagerEntrance: Boolean,
    val showAgreementPayEntrance: Boolean,
    val showBindEmailTip: Boolean,
    val showCancelAccountEntrance: Boolean,
)
