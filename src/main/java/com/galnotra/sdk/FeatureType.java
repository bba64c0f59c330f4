/*
 * Two feature switches, each mapped to the CommonSwitchType that FeatureManager.isEnabled checks.
 * Unlike FeatureFlag, there is no config-key form.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.CommonSwitchType;

/**
 * 功能开关，由 {@link FeatureManager#isEnabled(FeatureType)} 读取
 */
public enum FeatureType {
    TYPE_IS_VIETNAM(CommonSwitchType.TYPE_IS_VIETNAM),
    TYPE_INFO_SDK_HIDE_LOGO(CommonSwitchType.TYPE_INFO_SDK_HIDE_LOGO);

    final CommonSwitchType switchType;

    FeatureType(CommonSwitchType switchType) {
        this.switchType = switchType;
    }
}
