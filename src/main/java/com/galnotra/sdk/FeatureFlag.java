/*
 * Each constant pairs a CommonSwitchType with a config key, and exactly one of the two is
 * non-null. Every constant except TYPE_SHOW_DIAGNOSE uses a common switch, and that one uses the
 * config key instead.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.CommonSwitchType;

/**
 * 功能开关，由 {@link LoginStrategyFactory#isEnabled(FeatureFlag)} 读取。
 * 有对应通用开关的取 {@link CommonSwitchType}，否则直接读配置键。
 */
public enum FeatureFlag {
    TYPE_DEBUG(CommonSwitchType.TYPE_DEBUG, null),
    TYPE_IS_VIETNAM(CommonSwitchType.TYPE_IS_VIETNAM, null),
    TYPE_IS_VIETNAM_PB(CommonSwitchType.TYPE_IS_VIETNAM_PB, null),
    TYPE_INFO_SDK_HIDE_LOGO(CommonSwitchType.TYPE_INFO_SDK_HIDE_LOGO, null),
    TYPE_INFO_SDK_SHOW_ORI_PROTOCOL(CommonSwitchType.TYPE_INFO_SDK_SHOW_ORI_PROTOCOL, null),
    TYPE_INFO_SDK_FAR_LIGHT_LOGO(CommonSwitchType.TYPE_INFO_SDK_FAR_LIGHT_LOGO, null),
    TYPE_HIDE_CANCEL_ACCOUNT(CommonSwitchType.TYPE_HIDE_CANCEL_ACCOUNT, null),
    TYPE_SHOW_SCAN(CommonSwitchType.TYPE_SHOW_SCAN, null),
    TYPE_SHOW_DIAGNOSE(null, "lilith_sdk_diagnose_network");

    /**
     * Package-private so LoginStrategyFactory.isEnabled can read both fields directly. switchType
     * is null only when the flag is config-based, and configKey is null otherwise.
     */
    final CommonSwitchType switchType;
    final String configKey;

    FeatureFlag(CommonSwitchType switchType, String configKey) {
        this.switchType = switchType;
        this.configKey = configKey;
    }
}
