/*
 * Forwards current-user, VIP and role queries to the account module's UserManager singleton. It
 * holds no user state of its own apart from a login snapshot. Reading the snapshot falls back to
 * building one from the current user. The one- and two-letter methods call the named methods.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.VipInfo;

/**
 * 旧版用户管理（SDKRuntime 的 manager 0），当前用户与 VIP 信息来自账号模块的
 * {@link com.galnotra.sdk.account.base.manager.UserManager}，另外保存最近一次登录快照。
 * 旧接口：a() 取当前用户，a(User) 保存用户，b() 取快照，a(LoginSnapshot) 保存快照。
 */
public class UserManager {

    /**
     * volatile, so a snapshot saved on one thread is seen by reads on another.
     */
    private volatile LoginSnapshot mLoginSnapshot;

    private com.galnotra.sdk.account.base.manager.UserManager accountUserManager() {
        return com.galnotra.sdk.account.base.manager.UserManager.getInstance();
    }

    public User getCurrentUser() {
        return accountUserManager().getCurrentUser();
    }

    public User getUser() {
        return getCurrentUser();
    }

    public void saveUser(User user) {
        accountUserManager().setCurrentUser(user);
    }

    public void updateUser(User user) {
        saveUser(user);
    }

    public VipInfo getVipInfo() {
        return accountUserManager().getVipInfo();
    }

    public RoleInfo getRoleInfo() {
        return accountUserManager().getRoleInfo();
    }

    /**
     * 没有保存过快照时，以当前用户生成；没有当前用户时为 null
     */
    public LoginSnapshot getLoginSnapshot() {
        // The field is read once into a local, so the null check and the return see the same
        // value.
        LoginSnapshot snapshot = mLoginSnapshot;
        if (snapshot == null) {
            User user = getCurrentUser();
            if (user != null) {
                // A built snapshot is not stored, so each call without a saved snapshot builds a
                // new one.
                snapshot = new LoginSnapshot(user);
            }
        }
        return snapshot;
    }

    /**
     * Saving null brings back the fallback built from the current user.
     */
    public void saveLoginSnapshot(LoginSnapshot snapshot) {
        mLoginSnapshot = snapshot;
    }

    public User a() {
        return getCurrentUser();
    }

    public void a(User user) {
        saveUser(user);
    }

    public LoginSnapshot b() {
        return getLoginSnapshot();
    }

    public void a(LoginSnapshot snapshot) {
        saveLoginSnapshot(snapshot);
    }
}
