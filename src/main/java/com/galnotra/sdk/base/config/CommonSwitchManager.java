/*
 * Turns each CommonSwitchType into a boolean read from SDKConfig's read-only config bundle, where
 * every key defaults to false. The three logo and protocol flags are exclusive: each of
 * FAR_LIGHT_LOGO and SHOW_ORI_PROTOCOL is true only when its own flag is set and the other two are
 * clear. HIDE_LOGO is true only when none of the three is set. Types with no case return false.
 */
package com.galnotra.sdk.base.config;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.CommonSwitchType;

public class CommonSwitchManager {
    public static boolean commonSwitchValid(CommonSwitchType commonSwitchType){
        Bundle bundle = SDKConfig.INSTANCE.getReadOnlyConfigBundle();

        switch (commonSwitchType){
            case TYPE_DEBUG:
                return bundle.getBoolean("lilith_sdk_is_debug", false);
            case TYPE_IS_VIETNAM:
                return bundle.getBoolean("lilith_sdk_is_vietnam", false);
            case TYPE_IS_VIETNAM_PB:
                return bundle.getBoolean("lilith_sdk_is_vietnam_pb", false);
            case TYPE_INFO_SDK_HIDE_LOGO:
                // For example, with only lilith_sdk_is_far_light set, this returns false,
                // FAR_LIGHT_LOGO returns true and SHOW_ORI_PROTOCOL returns false. With only
                // lilith_sdk_lilith_logo set, all three return false.
                return !bundle.getBoolean("lilith_sdk_lilith_logo", false) &&
                        !bundle.getBoolean("lilith_sdk_show_ori_protocol", false) &&
                        !bundle.getBoolean("lilith_sdk_is_far_light",false);
            case TYPE_INFO_SDK_SHOW_PROTOCOL_EN:
                return bundle.getBoolean("lilith_sdk_show_protocol_en", false);
            case TYPE_INFO_SDK_SHOW_ORI_PROTOCOL:
                return bundle.getBoolean("lilith_sdk_show_ori_protocol", false) &&
                        !bundle.getBoolean("lilith_sdk_is_far_light",false) &&
                        !bundle.getBoolean("lilith_sdk_lilith_logo", false);
            case TYPE_INFO_SDK_FAR_LIGHT_LOGO:
                return bundle.getBoolean("lilith_sdk_is_far_light",false) &&
                        !bundle.getBoolean("lilith_sdk_show_ori_protocol", false) &&
                        !bundle.getBoolean("lilith_sdk_lilith_logo", false);
            case TYPE_INFO_SDK_SHOW_TERM_VIEW_BY_SERVER:
                return bundle.getBoolean("lilith_sdk_show_term_view_by_server",false);
            case TYPE_INFO_SDK_IS_VEST:
                return bundle.getBoolean("lilith_sdk_is_vest",false);
            case TYPE_HIDE_CANCEL_ACCOUNT:
                return bundle.getBoolean("lilith_sdk_switcher_hide_cancel_account",false);
            case TYPE_SHOW_SCAN:
                return bundle.getBoolean("lilith_sdk_switcher_scan_login",false);
        }
        // Reached by any enum constant without a case above, so new switch types read as off until
        // they are mapped.
        return false;
    }
}
