package com.galnotra.sdk.base.forum;

import android.text.TextUtils;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.common.util.LLog;

import sh.lilith.lilithforum.utils.Config;

/**
 * The forum as the SDK sees it: the role the game reports is handed to the forum's config, which
 * its pages read.
 */
public final class ForumServiceFactory {

    private static final String TAG = "ForumServiceFactory";
    private static final ForumServiceFactory INSTANCE = new ForumServiceFactory();

    private ForumServiceFactory() {
    }

    public static ForumServiceFactory getInstance() {
        return INSTANCE;
    }

    public void login(RoleInfo roleInfo) {
        try {
            String roleId = roleInfo.getRoleId();
            Config.getInstance().roleId = TextUtils.isEmpty(roleId) ? 0L : Long.parseLong(roleId);
        } catch (NumberFormatException e) {
            LLog.w(TAG, "login: role id is not a number: " + roleInfo.getRoleId());
        }
    }
}
