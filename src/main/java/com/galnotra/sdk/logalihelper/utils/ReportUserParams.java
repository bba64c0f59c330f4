/*
 * Supplies the account fields of each log body from the current user and role held by the
 * AccountService registered with ServiceManager. Each getter looks the service up again on every
 * call, so nothing is cached. A missing service, user, role or field yields an empty string rather
 * than null.
 */
package com.galnotra.sdk.logalihelper.utils;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.spi.ServiceManager;

public final class ReportUserParams {

    private ReportUserParams() {

    }

    /**
     * Returns null when no AccountService is registered; the public getters turn that into "".
     */
    private static User currentUser() {
        AccountService service = ServiceManager.getInstance().get(AccountService.class);
        if (service != null) {
            return service.getCurrentUser();
        }
        return null;
    }

    private static RoleInfo currentRoleInfo() {
        AccountService service = ServiceManager.getInstance().get(AccountService.class);
        if (service != null) {
            return service.getCurrentRoleInfo();
        }
        return null;
    }

    public static String getOpenId() {
        User user = currentUser();
        if (user == null) return "";
        // Joins the configured app id and the user's app uid with a dash, so app id "1001" and uid
        // "55" give "1001-55".
        return SDKConfig.INSTANCE.getConfigParams().getAppId() + "-" + user.getAppUid();
    }

    public static String getGmOpenId() {
        User user = currentUser();
        String gmOpenId = user != null ? user.userInfo.getGmOpenId() : null;
        return gmOpenId != null ? gmOpenId : "";
    }

    public static String getRoleId() {
        RoleInfo roleInfo = currentRoleInfo();
        String roleId = roleInfo != null ? roleInfo.getRoleId() : null;
        return roleId != null ? roleId : "";
    }

    public static String getServerId() {
        RoleInfo roleInfo = currentRoleInfo();
        String serverId = roleInfo != null ? roleInfo.getServerIdForReport() : null;
        return serverId != null ? serverId : "";
    }
}
