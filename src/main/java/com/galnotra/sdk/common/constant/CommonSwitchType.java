/*
 * Each constant is only a key for a feature switch; the enum holds no switch values itself.
 */
package com.galnotra.sdk.common.constant;

/**
 * 通用开关，取值见 CommonSwitchManager
 */
public enum CommonSwitchType {
    TYPE_DEBUG,
    TYPE_IS_VIETNAM,
    TYPE_IS_VIETNAM_PB,
    TYPE_INFO_SDK_HIDE_LOGO,
    TYPE_INFO_SDK_SHOW_PROTOCOL_EN,
    TYPE_INFO_SDK_SHOW_ORI_PROTOCOL,
    TYPE_INFO_SDK_FAR_LIGHT_LOGO,
    TYPE_INFO_SDK_SHOW_TERM_VIEW_BY_SERVER,
    TYPE_INFO_SDK_IS_VEST,
    TYPE_HIDE_CANCEL_ACCOUNT,
    TYPE_SHOW_SCAN,
}
